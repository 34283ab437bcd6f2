/*
 * Applies typefaces loaded from the assets fonts folder to text views and keeps loaded typefaces
 * in a shared soft-reference cache. A view first tries the font named in its own attribute. If
 * that fails and process-wide defaults were registered with setDefaultFonts, it picks the default
 * matching the bold and italic flags of its current typeface. setTypeface also substitutes a
 * default when passed a null typeface. Defaults are static and read only at those points, so views
 * built before setDefaultFonts keep what they had.
 */
package velrolor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dk.velrolor.R;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * IDTextView is a TextView that loads its typeface from the fonts in the assets.
 */
public class IDTextView extends TextView
{
	/**
	 * Indexes into defaultFonts, with the same values as the Typeface style constants so
	 * setTypeface can compare its style argument directly.
	 */
	public static final int NORMAL = 0, BOLD = 1, ITALIC = 2, BOLDITALIC = 3;
    public static final String TAG = "velroLor.Font";
    /**
     * Typefaces keyed by asset name; soft references let the system reclaim them under memory
     * pressure, after which getFont loads them again.
     */
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();
    static String [] defaultFonts = null;
    
    public IDTextView(final Context context)
	{
        // Applies neither an attribute font nor a default.
        super(context);
    }

    public IDTextView(final Context context, final AttributeSet attrs)
	{
        this(context, attrs, 0);
    }

    public IDTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs, R.styleable.IDTextView, R.styleable.IDTextView_font);
    }
	
	public static boolean setDefaultFonts(final Context ctx, final String font)
	{
		return setDefaultFonts(ctx, font, font, font, font);
	}
	
	public static boolean setDefaultFonts(final Context ctx, final String normal, final String bold, final String italic, final String bolditalic)
	{
		// The defaults are stored before they are checked, so they stay in place even when the
		// result is false.
		defaultFonts = new String[]
		{ normal, bold, italic, bolditalic };

		boolean normalFound = (getFont(ctx, normal) != null);
		// The non-short-circuit & loads every font even after a miss, and the result is true only
		// when all four load non-null.
		boolean boldFound = (getFont(ctx, bold) != null) & normalFound;
		boolean italicFound = (getFont(ctx, italic) != null) & boldFound;
		boolean bolditalicFound = (getFont(ctx, bolditalic) != null) & italicFound;
		
		return bolditalicFound;
	}

	public static void setCustomFont(final View textViewOrButton, final Context ctx, final AttributeSet attrs, final int[] attributeSet, final int fontId)
	{
		final TypedArray typedArray = ctx.obtainStyledAttributes(attrs, attributeSet);
		final String customFont = typedArray.getString(fontId);

		boolean set = setCustomFont(textViewOrButton, ctx, customFont);
		// Falls back only when the attribute font is missing, empty or failed to load.
		if (!set && defaultFonts != null)
		{
			Typeface tf = null;
			
			if(textViewOrButton instanceof TextView)
				tf = ((TextView)textViewOrButton).getTypeface();
			else
				tf = ((Button)textViewOrButton).getTypeface();
				
			if (tf == null)
			{
				setCustomFont(textViewOrButton, ctx, defaultFonts[NORMAL]);
			}
			else if (defaultFonts[BOLDITALIC] != null && tf.isBold() && tf.isItalic())
			{
				setCustomFont(textViewOrButton, ctx, defaultFonts[BOLDITALIC]);
			}
			else if (defaultFonts[ITALIC] != null && tf.isItalic())
			{
				setCustomFont(textViewOrButton, ctx, defaultFonts[ITALIC]);
			}
			else if (defaultFonts[BOLD] != null && tf.isBold())
			{
				setCustomFont(textViewOrButton, ctx, defaultFonts[BOLD]);
			}
			else
			{
				setCustomFont(textViewOrButton, ctx, defaultFonts[NORMAL]);
			}
		}
		typedArray.recycle();
	}

	private static boolean setCustomFont(final View textViewOrButton, final Context ctx, final String asset)
	{
		boolean set = false;
		// Null or empty names return false without touching the cache; the result becomes true
		// once getFont returns without throwing.
		if (TextUtils.isEmpty(asset) == false)
		{
			try
			{
				final Typeface tf = getFont(ctx, asset);
				if (textViewOrButton instanceof TextView)
					((TextView) textViewOrButton).setTypeface(tf);
				set = true;
			}
			catch (final Exception e)
			{
				Log.e(IDTextView.TAG, "Could not get typeface: " + asset, e);
			}
		}
		return set;
	}
	
	public static Typeface getFont(final Context c, final String name)
    {
        // The lock covers lookup and load together, so concurrent callers do not both create the
        // same typeface.
        synchronized (fontCache)
        {
        	Typeface typeface = null;
        	
            if (fontCache.get(name) != null)
            {
            	SoftReference<Typeface> ref = fontCache.get(name);
                if (ref.get() != null)
                {
                	typeface = ref.get();
                	return typeface;
                }
            }
            // Reached on a cache miss or when the soft reference was cleared; the new typeface
            // replaces the entry.
            typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + name);
            fontCache.put(name, new SoftReference<Typeface>(typeface));

            return typeface;
        }
    }
	
	@Override
    public void setTypeface(Typeface tf, int style)
	{
        // A null typeface with defaults set is swapped for the default matching the style number;
        // the style is passed on, so a font lacking it is drawn bold or slanted.
        if (tf == null && defaultFonts != null)
		{
            if (defaultFonts[BOLDITALIC] != null && style == BOLDITALIC)
                tf = getFont(getContext(), defaultFonts[BOLDITALIC]);
            else if (defaultFonts[ITALIC] != null && style == ITALIC)
                tf = getFont(getContext(), defaultFonts[ITALIC]);
            else if (defaultFonts[BOLD] != null && style == BOLD)
                tf = getFont(getContext(), defaultFonts[BOLD]);
			else
                tf = getFont(getContext(), defaultFonts[NORMAL]);
        }
        super.setTypeface(tf, style);
    }
}
