package dk.velrolor;

public final class R {
    public static final class anim {
        public static final int slide_in_from_left = 2131034112;
        public static final int slide_in_from_right = 2131034113;
        public static final int slide_out_to_left = 2131034114;
        public static final int slide_out_to_right = 2131034115;
    }

    public static final class animator {
        public static final int slide_in_from_left = 2131099648;
        public static final int slide_in_from_right = 2131099649;
        public static final int slide_out_to_left = 2131099650;
        public static final int slide_out_to_right = 2131099651;
    }

    public static final class attr {
        public static final int alignment = 2130771975;
        public static final int animEnabled = 2130771993;
        public static final int animSpeed = 2130771992;
        public static final int animationDuration = 2130772015;
        public static final int betweenSpace = 2130771974;
        public static final int bottomInset = 2130771981;
        public static final int bottomLayout = 2130771977;
        public static final int continuous = 2130772005;
        public static final int cornerSize = 2130772001;
        public static final int dynamicMax = 2130772000;
        public static final int dynamicMin = 2130771999;
        public static final int dynamicRadiusOn = 2130771998;
        public static final int font = 2130772016;
        public static final int layoutManager = 2130772037;
        public static final int leftInset = 2130771982;
        public static final int leftLayout = 2130771978;
        public static final int lineWidth = 2130772002;
        public static final int maxX = 2130771989;
        public static final int maxY = 2130771990;
        public static final int minX = 2130771987;
        public static final int minY = 2130771988;
        public static final int offBackground = 2130772006;
        public static final int offBackgroundColor = 2130772010;
        public static final int offSwitch = 2130772008;
        public static final int offSwitchColor = 2130772012;
        public static final int on = 2130772014;
        public static final int onBackground = 2130772007;
        public static final int onBackgroundColor = 2130772011;
        public static final int onSwitch = 2130772009;
        public static final int onSwitchColor = 2130772013;
        public static final int paddingInset = 2130771984;
        public static final int paintColor = 2130771986;
        public static final int paintStyle = 2130771991;
        public static final int paintWidth = 2130771985;
        public static final int placeholderColor = 2130771994;
        public static final int primaryColor = 2130772003;
        public static final int radius = 2130771997;
        public static final int reverseLayout = 2130772039;
        public static final int rightInset = 2130771983;
        public static final int rightLayout = 2130771979;
        public static final int scratch = 2130771995;
        public static final int scratchAmount = 2130771996;
        public static final int secondaryColor = 2130772004;
        public static final int selectedDrawable = 2130771972;
        public static final int spanCount = 2130772038;
        public static final int stackFromEnd = 2130772040;
        public static final int topInset = 2130771980;
        public static final int topLayout = 2130771976;
        public static final int unselectedDrawable = 2130771973;
    }

    public static final class drawable {
        public static final int icon = 2130837561;
        public static final int noimage = 2130837632;
        public static final int switch_bg_off = 2130837646;
        public static final int switch_bg_on = 2130837647;
        public static final int switch_marker_off = 2130837648;
        public static final int switch_marker_on = 2130837649;
        public static final int dot_selected = 2130837559;
        public static final int dot_unselected = 2130837560;
        public static final int wheel_bg = 2130837661;
        public static final int wheel_disabled_bg = 2130837662;
        public static final int wheel_ind = 2130837663;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427330;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427331;
        public static final int item_touch_helper_swipe_escape_velocity = 2131427332;
    }

    public static final class id {
        public static final int FILL = 2131492869;
        public static final int FILL_AND_STROKE = 2131492870;
        public static final int STROKE = 2131492871;
        public static final int center = 2131492866;
        public static final int item_touch_helper_previous_elevation = 2131492864;
        public static final int left = 2131492867;
        public static final int list_header_title = 2131492990;
        public static final int right = 2131492868;
    }

    public static final class layout {
        public static final int info_list_header = 2130968599;
        public static final int main = 2130968620;
    }

    public static final class string {
        public static final int app_name = 2131296357;
    }

    public static final class style {
        public static final int RobotoBold = 2131623947;
        public static final int RobotoLight = 2131623948;
        public static final int RobotoLightItalic = 2131623949;
        public static final int RobotoMedium = 2131623950;
        public static final int RobotoRegular = 2131623951;
    }

    public static final class styleable {
        public static final int[] IDDotLineView;
        public static final int IDDotLineView_alignment;
        public static final int IDDotLineView_betweenSpace;
        public static final int IDDotLineView_selectedDrawable;
        public static final int IDDotLineView_unselectedDrawable;
        public static final int[] IDGraphFrameLayout;
        public static final int IDGraphFrameLayout_bottomInset;
        public static final int IDGraphFrameLayout_bottomLayout;
        public static final int IDGraphFrameLayout_leftInset;
        public static final int IDGraphFrameLayout_leftLayout;
        public static final int IDGraphFrameLayout_paddingInset;
        public static final int IDGraphFrameLayout_rightInset;
        public static final int IDGraphFrameLayout_rightLayout;
        public static final int IDGraphFrameLayout_topInset;
        public static final int IDGraphFrameLayout_topLayout;
        public static final int[] IDGraphView;
        public static final int IDGraphView_maxX;
        public static final int IDGraphView_maxY;
        public static final int IDGraphView_minX;
        public static final int IDGraphView_minY;
        public static final int IDGraphView_paintColor;
        public static final int IDGraphView_paintStyle;
        public static final int IDGraphView_paintWidth;
        public static final int[] IDNetworkImageView;
        public static final int IDNetworkImageView_animEnabled;
        public static final int IDNetworkImageView_animSpeed;
        public static final int IDNetworkImageView_placeholderColor = 2;
        public static final int[] IDScratchView;
        public static final int IDScratchView_dynamicMax;
        public static final int IDScratchView_dynamicMin;
        public static final int IDScratchView_dynamicRadiusOn;
        public static final int IDScratchView_radius;
        public static final int IDScratchView_scratch;
        public static final int IDScratchView_scratchAmount;
        public static final int[] IDSegmentView;
        public static final int IDSegmentView_cornerSize;
        public static final int IDSegmentView_lineWidth;
        public static final int IDSegmentView_primaryColor;
        public static final int IDSegmentView_secondaryColor;
        public static final int[] IDSwipeView;
        public static final int IDSwipeView_continuous;
        public static final int[] IDSwitchView;
        public static final int IDSwitchView_animationDuration;
        public static final int IDSwitchView_offBackground;
        public static final int IDSwitchView_offBackgroundColor;
        public static final int IDSwitchView_offSwitch;
        public static final int IDSwitchView_offSwitchColor;
        public static final int IDSwitchView_on = 8;
        public static final int IDSwitchView_onBackground;
        public static final int IDSwitchView_onBackgroundColor;
        public static final int IDSwitchView_onSwitch;
        public static final int IDSwitchView_onSwitchColor;
        public static final int[] IDTextView;
        public static final int IDTextView_font;
        public static final int RecyclerView_android_orientation = 0;
        public static final int[] RecyclerView;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;

        static {
            IDDotLineView_alignment = 3;
            IDDotLineView_betweenSpace = 2;
            IDDotLineView_selectedDrawable = 0;
            IDDotLineView_unselectedDrawable = 1;
            IDGraphFrameLayout_bottomInset = 5;
            IDGraphFrameLayout_bottomLayout = 1;
            IDGraphFrameLayout_leftInset = 6;
            IDGraphFrameLayout_leftLayout = 2;
            IDGraphFrameLayout_paddingInset = 8;
            IDGraphFrameLayout_rightInset = 7;
            IDGraphFrameLayout_rightLayout = 3;
            IDGraphFrameLayout_topInset = 4;
            IDGraphFrameLayout_topLayout = 0;
            IDGraphView_maxX = 4;
            IDGraphView_maxY = 5;
            IDGraphView_minX = 2;
            IDGraphView_minY = 3;
            IDGraphView_paintColor = 1;
            IDGraphView_paintStyle = 6;
            IDGraphView_paintWidth = 0;
            IDNetworkImageView_animEnabled = 1;
            IDNetworkImageView_animSpeed = 0;
            IDScratchView_dynamicMax = 5;
            IDScratchView_dynamicMin = 4;
            IDScratchView_dynamicRadiusOn = 3;
            IDScratchView_radius = 2;
            IDScratchView_scratch = 0;
            IDScratchView_scratchAmount = 1;
            IDSegmentView_cornerSize = 0;
            IDSegmentView_lineWidth = 1;
            IDSegmentView_primaryColor = 2;
            IDSegmentView_secondaryColor = 3;
            IDSwipeView_continuous = 0;
            IDSwitchView_animationDuration = 9;
            IDSwitchView_offBackground = 0;
            IDSwitchView_offBackgroundColor = 4;
            IDSwitchView_offSwitch = 2;
            IDSwitchView_offSwitchColor = 6;
            IDSwitchView_onBackground = 1;
            IDSwitchView_onBackgroundColor = 5;
            IDSwitchView_onSwitch = 3;
            IDSwitchView_onSwitchColor = 7;
            IDTextView_font = 0;
            int[] dotLineViewAttrs = {2130771972, 2130771973, 2130771974, 2130771975};
            IDDotLineView = dotLineViewAttrs;
            int[] graphFrameLayoutAttrs = {2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984};
            IDGraphFrameLayout = graphFrameLayoutAttrs;
            int[] graphViewAttrs = {2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991};
            IDGraphView = graphViewAttrs;
            int[] networkImageViewAttrs = {2130771992, 2130771993, 2130771994};
            IDNetworkImageView = networkImageViewAttrs;
            int[] scratchViewAttrs = {2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000};
            IDScratchView = scratchViewAttrs;
            int[] segmentViewAttrs = {2130772001, 2130772002, 2130772003, 2130772004};
            IDSegmentView = segmentViewAttrs;
            int[] swipeViewAttrs = {2130772005};
            IDSwipeView = swipeViewAttrs;
            int[] switchViewAttrs = {2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015};
            IDSwitchView = switchViewAttrs;
            int[] textViewAttrs = {2130772016};
            IDTextView = textViewAttrs;
            int[] recyclerViewAttrs = {16842948, 2130772037, 2130772038, 2130772039, 2130772040};
            RecyclerView = recyclerViewAttrs;
        }
    }
}
