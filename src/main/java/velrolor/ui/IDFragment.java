/*
 * Gives app fragments a shared base. When the view is created, it inflates a layout named after
 * the class, records the container's id, and lets Layout.bindClass wire annotated views and
 * handlers. After the activity is created, it copies arguments into fields tagged with
 * BundleObject, so values given through addArg beforehand end up in those fields. Navigation uses
 * the recorded container id to swap fragments and walk the back stack, and it marks forward moves
 * in a static flag that the next onStart clears.
 */
package velrolor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public class IDFragment extends Fragment {
    /** Tag for referencing bundle values by name */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface BundleObject { String value() default ""; }

    /**
     * Shared by every IDFragment instance: it is true from a Navigation.add call until the next
     * onStart of any IDFragment, and isForwardAnimation reports it.
     */
    private static boolean animForward = false;
    /**
     * Set in onCreateView; calling navigate() before that builds a Navigation with container id 0.
     */
    int containerId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only fields declared on the runtime class itself are read, not those of its
        // superclasses, and a tag with an empty name is skipped.
        for (Field field : getClass().getDeclaredFields()) {
            BundleObject bundleObject = field.getAnnotation(BundleObject.class);
            if (bundleObject != null && bundleObject.value().length() > 0)
                try {
                    if (!field.isAccessible()) {
                        // Private fields are opened just for the write and closed again, so their
                        // accessibility is left as it was found.
                        field.setAccessible(true);
                        field.set(this, getArguments().get(bundleObject.value()));
                        field.setAccessible(false);
                    } else field.set(this, getArguments().get(bundleObject.value()));
                } catch (IllegalAccessException e) { e.printStackTrace(); }
        }
    }
    public boolean isForwardAnimation() { return animForward; }
    @Override public void onStart() { super.onStart(); animForward = false; }
    @Nullable  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        containerId = container.getId();
        Layout.bindClass(this, view);
        return view;
    }

    protected int getLayoutResource() {
        // Splits before each capital letter and skips the first two pieces; when the pieces after
        // those are Login and Page the name becomes frg_login_page, and with none left the
        // trailing cut leaves just frg.
        String[] words = getClass().getSimpleName().split("(?=\\p{Upper})");
        String stringResource = "frg_";
        for (int i = 2; i < words.length; i++) stringResource += words[i] + '_';

        return getResources().getIdentifier(stringResource.substring(0, stringResource.length() - 1).toLowerCase(), "layout", getActivity().getPackageName());
    }

    protected void showKeyboard(EditText sender) { ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(sender, InputMethodManager.SHOW_IMPLICIT);}

    /**
     * Creates the bundle on first use and returns this for chaining; any value other than String,
     * Integer, Float, Double or Boolean, null included, throws IllegalArgumentException.
     */
    public IDFragment addArg(String id, Object value) {
        if (getArguments() == null)
            setArguments(new Bundle());

        if (value instanceof String) getArguments().putString(id, (String)value);
        else if (value instanceof Integer) getArguments().putInt(id, (int)value);
        else if (value instanceof Float) getArguments().putFloat(id, (float)value);
        else if (value instanceof Double) getArguments().putDouble(id, (double)value);
        else if (value instanceof Boolean) getArguments().putBoolean(id, (boolean)value);
        else throw new IllegalArgumentException();

        return this;
    }

    protected Navigation navigate() { return new Navigation(getFragmentManager(), containerId); }
    protected class Navigation {
        FragmentManager manager;
        int containerId;

        private Navigation(FragmentManager manager, int containerId) {
            this.containerId = containerId;
            this.manager = manager;
        }

        public Navigation add(IDFragment fragment) {
            animForward = true;
            manager.beginTransaction()
                    .replace(containerId, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
            return this;
        }
        public Navigation backTo(Class<? extends IDFragment> fragment) {
            // Pops down to the newest entry named after that class, and with flag 0 that entry
            // itself stays on the stack.
            manager.popBackStack(fragment.getSimpleName(), 0);
            return this;
        }
        public Navigation remove(int change) {
            // Pops one entry per count; a zero or negative count pops nothing.
            for(; change>0; change--)
                manager.popBackStack();
            return this;
        }
        public Navigation removeAll() {
            // A null name with the inclusive flag empties the whole back stack.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return this;
        }
    }
}
