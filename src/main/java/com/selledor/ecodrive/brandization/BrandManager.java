/*
 * Maps a brand code string to a Brands value and applies that brand's look to UI views: a footer's
 * background colour, logo and demo text, and a per-brand drawable picked by index for a vehicle
 * list item. setBrandFooterUI stores the Activity in a static field and updates the static brand.
 * getEnumFromBrandCode and setBrandLogoForChangeVehicleItem read resources through that stored
 * Activity, so setBrandFooterUI must have run first for any non-null code. Model names and
 * pictures come from lookup tables in BrandValues.Models, with a fixed fallback when a code is
 * missing.
 */
package com.selledor.ecodrive.brandization;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.enums.Brands;
import com.selledor.ecodrive.util.Log;

public class BrandManager {
    /**
     * Current brand, FIAT until setBrandFooterUI replaces it; being public and static, it is
     * shared by every caller.
     */
    public static Brands brand = Brands.FIAT;
    /**
     * Held from the last setBrandFooterUI call and used for every string and resource lookup in
     * this class.
     */
    private static Activity activity;

    /**
     * Compares the code against brand code strings from resources, in order, and returns the first
     * match. A null code gives DEMO and an unmatched code gives FIAT, so the result is never null.
     * Lancia is matched against the literal "70" rather than a resource string.
     */
    public static Brands getEnumFromBrandCode(String brandCode) {
        if (brandCode == null) {
            return Brands.DEMO;
        }
        if (brandCode.equals(activity.getString(R.string.brand_code_fiat))) {

            return Brands.FIAT;
        } else if (brandCode.equals(activity.getString(R.string.brand_code_abarth))) {

            return Brands.ABARTH;
        } else if (brandCode.equals("70")) {

            return Brands.LANCIA;
        } else if (brandCode.equals(activity.getString(R.string.brand_code_alfa))) {

            return Brands.ALFA_ROMEO;
        } else if (brandCode.equals(activity.getString(R.string.brand_code_jeep))) {

            return Brands.JEEP;
        } else if (brandCode.equals(activity.getString(R.string.brand_code_chrysler))) {

            return Brands.CHRYSLER;
        } else if (brandCode.equals(activity.getString(R.string.brand_code_dodge))) {

            return Brands.DODGE;
        } else {

            return Brands.FIAT;
        }
    }

    /**
     * Looks the code up in the MODELS table; an unknown code yields the fixed name "FIAT 500x"
     * rather than null.
     */
    public static String getVehicleModelName(int modelCode) {
        if (BrandValues.Models.MODELS.containsKey(modelCode)) {
            return BrandValues.Models.MODELS.get(modelCode);
        } else {
            return "FIAT 500x";
        }
    }

    public static int getVehicleModelPicture() {
        return BrandValues.Models.DEFAULT_MODEL_PICTURE;
    }

    /**
     * Same lookup pattern as getVehicleModelName, falling back to the default picture id for any
     * code not in MODELS_PICTURES.
     */
    public static int getVehicleModelPicturebyCode(int modelCode) {
        if (BrandValues.Models.MODELS_PICTURES.containsKey(modelCode)) {
            return BrandValues.Models.MODELS_PICTURES.get(modelCode);
        } else {
            return BrandValues.Models.DEFAULT_MODEL_PICTURE;
        }
    }

    /**
     * Reads one drawable and recycles the array in the same step, so the caller must not use the
     * TypedArray afterwards and each call needs a freshly obtained array.
     */
    private static Drawable getDrawableAndRecycle(TypedArray drawables, int index) {
        Drawable drawable = drawables.getDrawable(index);
        drawables.recycle();
        return drawable;
    }

    private static void setBrandByCode(String brandCode) {
        brand = getEnumFromBrandCode(brandCode);
    }

    /**
     * The Activity is stored before setBrandByCode because the brand lookup reads resource strings
     * through it; swapping these two lines would resolve the code through the previous Activity,
     * or a null one on the first call.
     */
    public static void setBrandFooterUI(String brandCode, View footerView, Activity act) {
        BrandManager.activity = act;
        setBrandByCode(brandCode);
        RelativeLayout container = (RelativeLayout) footerView.findViewById(R.id.content_footer);
        ImageView logoFooter = (ImageView) footerView.findViewById(R.id.image_logo);
        TextView demoText = (TextView)footerView.findViewById(R.id.brand_text);
        Log.d(activity.getPackageName(), "demoText: " + demoText + " brand: " + brand);
        // Only the DEMO case hides the logo and shows the demo text. Every other branch sets a
        // colour and a logo and makes the logo visible, but leaves demoText's visibility as it
        // was.
        if (logoFooter != null && footerView != null) {
            switch (brand) {

                case DEMO:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_demo));
                    logoFooter.setVisibility(View.INVISIBLE);
                    demoText.setVisibility(View.VISIBLE);
                    break;

                case FIAT:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_fiat_red));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_fiat_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

                // FIAT_PROFESSIONAL differs from FIAT only in background colour and reuses the
                // Fiat logo.
                case FIAT_PROFESSIONAL:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_fiat_professional));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_fiat_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;
                case ALFA_ROMEO:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_alpha_red));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_alfa_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

                case LANCIA:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_lancia));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_lancia_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

                case ABARTH:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_abarth_red));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_abath_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

                case JEEP:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_jeep_red));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_jeep_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

                case CHRYSLER:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_chrysler_red));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_chrysler_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

                case DODGE:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_dodge_red));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_dodge_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

                // Reached for any brand without its own case, giving the same look as FIAT.
                default:
                    container.setBackgroundColor(activity.getResources().getColor(R.color.brand_color_fiat_red));
                    logoFooter.setImageDrawable(activity.getResources().getDrawable(R.drawable.ecodrive_fiat_logo_small));
                    logoFooter.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }

    /**
     * A null code hides the image instead of choosing a drawable. Otherwise index picks an entry
     * from the brand's drawable array, so it must lie within that array's bounds. Lookups go
     * through the Activity stored by setBrandFooterUI.
     */
    public static void setBrandLogoForChangeVehicleItem(String brandCode, ImageView logoBrandItem, int index) {

        if (brandCode == null) {
            logoBrandItem.setVisibility(View.INVISIBLE);

        } else {
            Brands toSetBrand = getEnumFromBrandCode(brandCode);

            // Obtained before the switch and recycled after it on every non-null path, even when a
            // brand case reads its own array instead.
            final TypedArray defaultTipDrawables = activity.getResources()
                    .obtainTypedArray(R.array.ecodrive_tip_drawable);
            switch (toSetBrand) {

                // Each brand case obtains its own array and hands it to getDrawableAndRecycle,
                // which recycles that array after reading the entry at index.
                case DEMO:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_demo), index));
                    break;

                case FIAT:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_fiat), index));
                    break;
                case FIAT_PROFESSIONAL:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_fiat_professional), index));
                    break;

                case ALFA_ROMEO:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_alfa_romeo), index));
                    break;

                case LANCIA:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_lancia), index));
                    break;

                case ABARTH:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_abarth), index));
                    break;

                case JEEP:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_jeep), index));
                    break;

                case CHRYSLER:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_chrysler), index));
                    break;

                case DODGE:
                    logoBrandItem.setImageDrawable(getDrawableAndRecycle(activity.getResources()
                            .obtainTypedArray(R.array.ecodrive_tip_drawable_dodge), index));
                    break;

                default:
                    logoBrandItem.setImageDrawable(defaultTipDrawables.getDrawable(index));
                    break;

            }
            defaultTipDrawables.recycle();
    
        }
        
    }
}
