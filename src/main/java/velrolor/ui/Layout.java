/*
 * Connects an object's annotated fields and methods to views inside a given root by reflection.
 * bindClass first assigns each ViewById field the view with that id, optionally moved to its first
 * child or its parent. It then attaches click listeners for OnClick methods and editor-action
 * listeners for EditTextDone methods, each of which calls the tagged method with the view that
 * fired. Only members declared on the target's own runtime class are seen, and tags left at -1 are
 * skipped for fields and click handlers.
 */
package velrolor.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Contains methods associated with interface creation.
 */

public class Layout {
    /**
     * Values for ViewById.heirarchy: NONE keeps the found view, PARENT takes its parent and CHILD
     * takes its first child.
     */
    public static final int NONE = 0;
    public static final int PARENT = 1;
    public static final int CHILD = -1;

    /**
     * Tag for referencing view by identifier in layout.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ViewById {
        /**
         * Layout id to look up; the default -1 leaves the field unbound.
         */
        int value() default -1;
        int heirarchy() default NONE;
    }

    /**
     * Tag for assigning click events to layout object in layout.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface OnClick {
        /**
         * View id whose click calls the tagged method with the clicked view, so the method must
         * take one View parameter.
         */
        int value() default -1;
    }

    /**
     * Tag for an EditText editor action (go, search, send, next or done).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface EditTextDone {
        /**
         * The EditText's id; a tagged method must take one view argument and return a boolean,
         * since its result is cast and handed back to the editor.
         */
        int value() default -1;
    }

    /**
     * Binds annotated Methods and Fields of the given object to views found in the given view.
     *
     * @param target    The class implementing the bound Methods and Fields.
     * @param viewToBind The view to bind to the class.
     * @see ViewById
     * @see OnClick
     * @see EditTextDone
     */
    public static void bindClass(final Object target, View viewToBind) {
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewById viewById = field.getAnnotation(ViewById.class);
            if (viewById != null && viewById.value() != -1) {
                View view = viewToBind.findViewById(viewById.value());

                try {
                    switch (viewById.heirarchy()) {
                        // CHILD casts the found view to ViewGroup and takes index 0, so a field
                        // tagged with a container's id and CHILD receives that container's first
                        // child.
                        case CHILD:
                            view = ((ViewGroup) view).getChildAt(0);
                            break;

                        case PARENT:
                            view = (View) view.getParent();
                            break;
                    }

                    // Accessibility is switched on only for the write and restored afterwards.
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                        field.set(target, view);
                        field.setAccessible(false);
                    } else field.set(target, view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        for (final Method method : target.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);

            if (onClick != null && onClick.value() != -1)
                viewToBind.findViewById(onClick.value()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                                // Called with the clicked view as the only argument; reflection
                                // failures are printed and the click is otherwise ignored.
                                method.invoke(target, v);
                                method.setAccessible(false);
                            } else method.invoke(target, v);
                        } catch (IllegalAccessException e) { e.printStackTrace(); }
                        catch (InvocationTargetException e) { e.printStackTrace(); }
                    }
                });

            final EditTextDone editTextDone = method.getAnnotation(EditTextDone.class);

            if (editTextDone != null) {
                ((EditText) viewToBind.findViewById(editTextDone.value())).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only these five actions reach the method; for example, IME_ACTION_DONE
                        // calls it and returns its result, while any other action returns false.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEARCH:
                            case EditorInfo.IME_ACTION_SEND:
                            case EditorInfo.IME_ACTION_DONE:
                            case EditorInfo.IME_ACTION_NEXT:
                            case EditorInfo.IME_ACTION_GO:
                                try {
                                    if (!method.isAccessible()) {
                                        method.setAccessible(true);
                                        boolean retVal = (boolean) method.invoke(target, v);
                                        method.setAccessible(false);
                                        return retVal;
                                    } else return (boolean) method.invoke(target, v);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                        }

                        // Also reached when the invocation fails, so the editor treats the action
                        // as not handled.
                        return false;
                    }
                });
            }
        }
    }
}
