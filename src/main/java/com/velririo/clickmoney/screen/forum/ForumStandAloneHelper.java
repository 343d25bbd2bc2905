/*
 * Decides which forum boards are served by a separate app and builds a dialog that sends the user
 * to that app's store page. Board ids "39" and "28" are the only ones treated this way. The
 * private lookups map each id to a note string and a package name, and getRedirectDialog combines
 * them, so the dialog text and the store target come from the same id.
 */
package com.velririo.clickmoney.screen.forum;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.util.LaunchUtils;

public class ForumStandAloneHelper {

    private static final String PACKAGE_NAME_GAY = "com.artemis.forum.gay";
    private static final String PACKAGE_NAME_MABAO = "com.artemis.forum.mabao";

    /**
     * Calls equals on boardId itself, so a null id throws NullPointerException, unlike the private
     * lookups, which compare from the literal side.
     */
    public static boolean isBoardStandAlone(String boardId) {
        return boardId.equals("39") || boardId.equals("28");  // gay and mabao
    }

    /**
     * Returns 0 for any id other than "39" or "28", so callers should pass only ids for which
     * isBoardStandAlone is true.
     */
    private static int getStandAloneNoteResId(String boardId) {
        if ("39".equals(boardId)) {
            return R.string.dialog_content_note_download_gay;
        } else if ("28".equals(boardId)) {
            return R.string.dialog_content_note_download_mabao;
        }
        return 0;
    }

    private static String getStandAlonePackageName(String boardId) {
        if ("39".equals(boardId)) {
            return PACKAGE_NAME_GAY;
        } else if ("28".equals(boardId)) {
            return PACKAGE_NAME_MABAO;
        }
        return null;
    }

    /**
     * The package name is looked up when the positive button is clicked, not when the dialog is
     * built. For an id that is not stand-alone it would be null.
     */
    public static MaterialDialog getRedirectDialog(final Context context, final String boardId) {
        return new MaterialDialog.Builder(context)
                .content(getStandAloneNoteResId(boardId))
                .positiveText(R.string.dialog_button_migrate_positive)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LaunchUtils.launchPlayStorePage(context,
                                getStandAlonePackageName(boardId));
                    }
                })
                .build();
    }
}
