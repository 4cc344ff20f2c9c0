package product.clicklabs.jugnoo.driver.utils

import android.content.Context
import android.graphics.Typeface

/**
 * The app's typefaces: one regular face for text and one bold face for titles and headings.
 * The many names are the ones the screens call.
 */
object Fonts {

    @JvmStatic
    fun getTypeface(context: Context?): Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)

    @JvmStatic
    fun typefaceBold(context: Context?): Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

    @JvmStatic fun defaultTypeface(context: Context?) = getTypeface(context)
    @JvmStatic fun regular(context: Context?) = getTypeface(context)
    @JvmStatic fun regularFont(context: Context?) = getTypeface(context)
    @JvmStatic fun defaultFont(context: Context?) = getTypeface(context)
    @JvmStatic fun mainFont(context: Context?) = getTypeface(context)
    @JvmStatic fun bodyFont(context: Context?) = getTypeface(context)
    @JvmStatic fun bodyTypeface(context: Context?) = getTypeface(context)
    @JvmStatic fun textTypeface(context: Context?) = getTypeface(context)
    @JvmStatic fun summaryTypeface(context: Context?) = getTypeface(context)
    @JvmStatic fun tokenTypeface(context: Context?) = getTypeface(context)
    @JvmStatic fun separatorTypeface(context: Context?) = getTypeface(context)
    @JvmStatic fun typefaceRegular(context: Context?) = getTypeface(context)
    @JvmStatic fun typefaceMedium(context: Context?) = getTypeface(context)
    @JvmStatic fun headingFont(context: Context?) = typefaceBold(context)
    @JvmStatic fun headingTypeface(context: Context?) = typefaceBold(context)
    @JvmStatic fun titleTypeface(context: Context?) = typefaceBold(context)
    @JvmStatic fun getTitleTypeface(context: Context?) = typefaceBold(context)
}
