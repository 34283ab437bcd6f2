package dk.pelnodex.senecoservice;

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
        public static final int dot_selected = 2130837559;
        public static final int dot_unselected = 2130837560;
        public static final int icon = 2130837561;
        public static final int icon_statusbar_dongle = 2130837615;
        public static final int icon_statusbar_network = 2130837616;
        public static final int noimage = 2130837632;
        public static final int switch_bg_off = 2130837646;
        public static final int switch_bg_on = 2130837647;
        public static final int switch_marker_off = 2130837648;
        public static final int switch_marker_on = 2130837649;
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
        public static final int[] IDDotLineView = new int[]{dk.pelnodex.senecoservice.R.attr.selectedDrawable, dk.pelnodex.senecoservice.R.attr.unselectedDrawable, dk.pelnodex.senecoservice.R.attr.betweenSpace, dk.pelnodex.senecoservice.R.attr.alignment};
        public static final int IDDotLineView_alignment = 3;
        public static final int IDDotLineView_betweenSpace = 2;
        public static final int IDDotLineView_selectedDrawable = 0;
        public static final int IDDotLineView_unselectedDrawable = 1;
        public static final int[] IDGraphFrameLayout = new int[]{dk.pelnodex.senecoservice.R.attr.topLayout, dk.pelnodex.senecoservice.R.attr.bottomLayout, dk.pelnodex.senecoservice.R.attr.leftLayout, dk.pelnodex.senecoservice.R.attr.rightLayout, dk.pelnodex.senecoservice.R.attr.topInset, dk.pelnodex.senecoservice.R.attr.bottomInset, dk.pelnodex.senecoservice.R.attr.leftInset, dk.pelnodex.senecoservice.R.attr.rightInset, dk.pelnodex.senecoservice.R.attr.paddingInset};
        public static final int IDGraphFrameLayout_bottomInset = 5;
        public static final int IDGraphFrameLayout_bottomLayout = 1;
        public static final int IDGraphFrameLayout_leftInset = 6;
        public static final int IDGraphFrameLayout_leftLayout = 2;
        public static final int IDGraphFrameLayout_paddingInset = 8;
        public static final int IDGraphFrameLayout_rightInset = 7;
        public static final int IDGraphFrameLayout_rightLayout = 3;
        public static final int IDGraphFrameLayout_topInset = 4;
        public static final int IDGraphFrameLayout_topLayout = 0;
        public static final int[] IDGraphView = new int[]{dk.pelnodex.senecoservice.R.attr.paintWidth, dk.pelnodex.senecoservice.R.attr.paintColor, dk.pelnodex.senecoservice.R.attr.minX, dk.pelnodex.senecoservice.R.attr.minY, dk.pelnodex.senecoservice.R.attr.maxX, dk.pelnodex.senecoservice.R.attr.maxY, dk.pelnodex.senecoservice.R.attr.paintStyle};
        public static final int IDGraphView_maxX = 4;
        public static final int IDGraphView_maxY = 5;
        public static final int IDGraphView_minX = 2;
        public static final int IDGraphView_minY = 3;
        public static final int IDGraphView_paintColor = 1;
        public static final int IDGraphView_paintStyle = 6;
        public static final int IDGraphView_paintWidth = 0;
        public static final int[] IDNetworkImageView = new int[]{dk.pelnodex.senecoservice.R.attr.animSpeed, dk.pelnodex.senecoservice.R.attr.animEnabled, dk.pelnodex.senecoservice.R.attr.placeholderColor};
        public static final int IDNetworkImageView_animEnabled = 1;
        public static final int IDNetworkImageView_animSpeed = 0;
        public static final int IDNetworkImageView_placeholderColor = 2;
        public static final int[] IDScratchView = new int[]{dk.pelnodex.senecoservice.R.attr.scratch, dk.pelnodex.senecoservice.R.attr.scratchAmount, dk.pelnodex.senecoservice.R.attr.radius, dk.pelnodex.senecoservice.R.attr.dynamicRadiusOn, dk.pelnodex.senecoservice.R.attr.dynamicMin, dk.pelnodex.senecoservice.R.attr.dynamicMax};
        public static final int IDScratchView_dynamicMax = 5;
        public static final int IDScratchView_dynamicMin = 4;
        public static final int IDScratchView_dynamicRadiusOn = 3;
        public static final int IDScratchView_radius = 2;
        public static final int IDScratchView_scratch = 0;
        public static final int IDScratchView_scratchAmount = 1;
        public static final int[] IDSegmentView = new int[]{dk.pelnodex.senecoservice.R.attr.cornerSize, dk.pelnodex.senecoservice.R.attr.lineWidth, dk.pelnodex.senecoservice.R.attr.primaryColor, dk.pelnodex.senecoservice.R.attr.secondaryColor};
        public static final int IDSegmentView_cornerSize = 0;
        public static final int IDSegmentView_lineWidth = 1;
        public static final int IDSegmentView_primaryColor = 2;
        public static final int IDSegmentView_secondaryColor = 3;
        public static final int[] IDSwipeView = new int[]{dk.pelnodex.senecoservice.R.attr.continuous};
        public static final int IDSwipeView_continuous = 0;
        public static final int[] IDSwitchView = new int[]{dk.pelnodex.senecoservice.R.attr.offBackground, dk.pelnodex.senecoservice.R.attr.onBackground, dk.pelnodex.senecoservice.R.attr.offSwitch, dk.pelnodex.senecoservice.R.attr.onSwitch, dk.pelnodex.senecoservice.R.attr.offBackgroundColor, dk.pelnodex.senecoservice.R.attr.onBackgroundColor, dk.pelnodex.senecoservice.R.attr.offSwitchColor, dk.pelnodex.senecoservice.R.attr.onSwitchColor, dk.pelnodex.senecoservice.R.attr.on, dk.pelnodex.senecoservice.R.attr.animationDuration};
        public static final int IDSwitchView_animationDuration = 9;
        public static final int IDSwitchView_offBackground = 0;
        public static final int IDSwitchView_offBackgroundColor = 4;
        public static final int IDSwitchView_offSwitch = 2;
        public static final int IDSwitchView_offSwitchColor = 6;
        public static final int IDSwitchView_on = 8;
        public static final int IDSwitchView_onBackground = 1;
        public static final int IDSwitchView_onBackgroundColor = 5;
        public static final int IDSwitchView_onSwitch = 3;
        public static final int IDSwitchView_onSwitchColor = 7;
        public static final int[] IDTextView = new int[]{dk.pelnodex.senecoservice.R.attr.font};
        public static final int IDTextView_font = 0;
        public static final int[] RecyclerView = new int[]{16842948, dk.pelnodex.senecoservice.R.attr.layoutManager, dk.pelnodex.senecoservice.R.attr.spanCount, dk.pelnodex.senecoservice.R.attr.reverseLayout, dk.pelnodex.senecoservice.R.attr.stackFromEnd};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
