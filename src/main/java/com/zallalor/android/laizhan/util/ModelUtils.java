/*
 * Lenient conversions for string fields in account and message models: the parse methods give 0
 * instead of throwing when text is null, empty or malformed. Price rounding, image ratio, sex
 * check and photo list are built on those parses, and distance is passed to UpdateLocationManager
 * with the account's coordinates.
 */
package com.zallalor.android.laizhan.util;

import android.text.TextUtils;

import com.zallalor.android.laizhan.manager.updatelocationmanager.UpdateLocationManager;
import com.zallalor.android.laizhan.model.Attachment;
import com.zallalor.android.laizhan.model.SAccountModel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModelUtils {

    public static long dateStrToLong(String dateStr) {

        long millis = 0;

        // Null gives 0. Parsing with a ParsePosition does not throw; text that is not a date gives
        // null and leaves 0, and text after a leading date is ignored. The date is taken as
        // midnight in the default time zone.
        if (dateStr != null && dateStr != "") {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // parse returns null when the text is not a date
                Date date = sdf.parse(dateStr, new ParsePosition(0));
                if (date != null) {
                    millis = date.getTime();
                }
            } catch (NumberFormatException e) {
            }
        }

        return millis;
    }

    public static long parseLong(String str) {

        long l = 0;

        // Empty, non-numeric such as "12a", or out-of-range text all give 0, since overflow also
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(str)) {
            try {
                l = Long.parseLong(str);
            } catch (NumberFormatException e) {
            }
        }

        return l;
    }

    public static int parseInteger(String str) {

        int l = 0;

        if (!TextUtils.isEmpty(str)) {
            try {
                l = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }

        return l;
    }

    public static float parseFloat(String str) {

        float l = 0;

        if (!TextUtils.isEmpty(str)) {
            try {
                l = Float.parseFloat(str);
            } catch (NumberFormatException e) {
            }
        }

        return l;
    }

    public static float parsePrice(String str) {

        float price = parseFloat(str);
        // Rounds to one decimal place: 12.36 becomes 123.6, rounds to 124, and divides back to
        // 12.4. Unparsable text gives 0.
        return Math.round(price * 10) / 10f;
    }

    public static double getImageRatio(String strWidth, String strHeight) {
        double ratio = 1;

        int width = parseInteger(strWidth);
        int height = parseInteger(strHeight);

        // Ratio is height over width, so width 200 and height 300 give 1.5; a missing or
        // non-positive side leaves 1.
        if (width > 0 && height > 0)
            ratio = (double) height / width;

        return ratio;
    }

    public static boolean isFemale(String sex) {
        // Null, empty and "0" all count as female; any other value, "1" included, does not.
        return TextUtils.isEmpty(sex) || sex.equals("0");
    }

    /**
     * The main photo comes first and only when needMain is set, then photos 2 to 5 in order,
     * skipping empty URLs. Missing or malformed sizes become 0. The account must not be null.
     */
    public static List<Attachment> getAllPhotos(SAccountModel accountModel, boolean needMain) {
        List<Attachment> photos = new ArrayList<Attachment>();

        Attachment attachment;
        if (needMain && !TextUtils.isEmpty(accountModel.photo1)) {
            attachment = new Attachment(accountModel.photo1);
            attachment.setWidth(ModelUtils.parseInteger(accountModel.width1));
            attachment.setHeight(ModelUtils.parseInteger(accountModel.height1));
            photos.add(attachment);
        }

        if (!TextUtils.isEmpty(accountModel.photo2)) {
            attachment = new Attachment(accountModel.photo2);
            attachment.setWidth(ModelUtils.parseInteger(accountModel.width2));
            attachment.setHeight(ModelUtils.parseInteger(accountModel.height2));
            photos.add(attachment);
        }

        if (!TextUtils.isEmpty(accountModel.photo3)) {
            attachment = new Attachment(accountModel.photo3);
            attachment.setWidth(ModelUtils.parseInteger(accountModel.width3));
            attachment.setHeight(ModelUtils.parseInteger(accountModel.height3));
            photos.add(attachment);
        }

        if (!TextUtils.isEmpty(accountModel.photo4)) {
            attachment = new Attachment(accountModel.photo4);
            attachment.setWidth(ModelUtils.parseInteger(accountModel.width4));
            attachment.setHeight(ModelUtils.parseInteger(accountModel.height4));
            photos.add(attachment);
        }

        if (!TextUtils.isEmpty(accountModel.photo5)) {
            attachment = new Attachment(accountModel.photo5);
            attachment.setWidth(ModelUtils.parseInteger(accountModel.width5));
            attachment.setHeight(ModelUtils.parseInteger(accountModel.height5));
            photos.add(attachment);
        }
        return photos;
    }

    public static float getDistance(SAccountModel account) {
        return UpdateLocationManager.locationDistance(account.latitude, account.longitude);
    }

}
