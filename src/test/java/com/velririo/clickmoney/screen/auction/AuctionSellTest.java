/*
 * Lists two kinds of item through the create screens. Each picker, crop and paint step runs as its
 * own activity, and the test passes their results back by hand. A voucher code goes picker, crop,
 * paint and then back in reverse, so the form ends up holding both the photo and a painted mask. A
 * physical item takes a camera shot through the picker, with a fake camera activity registered so
 * the capture intent resolves. After the form is sent, listed() finds the item on the backend by
 * title, and the test checks its type, category, uploads and points.
 */
package com.velririo.clickmoney.screen.auction;

import static com.velririo.clickmoney.screen.auction.MarketTests.answer;
import static com.velririo.clickmoney.screen.auction.MarketTests.app;
import static com.velririo.clickmoney.screen.auction.MarketTests.await;
import static com.velririo.clickmoney.screen.auction.MarketTests.clickRow;
import static com.velririo.clickmoney.screen.auction.MarketTests.confirm;
import static com.velririo.clickmoney.screen.auction.MarketTests.logIn;
import static com.velririo.clickmoney.screen.auction.MarketTests.market;
import static com.velririo.clickmoney.screen.auction.MarketTests.newUser;
import static com.velririo.clickmoney.screen.auction.MarketTests.photo;
import static com.velririo.clickmoney.screen.auction.MarketTests.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.product.AuctionCreateFragment;
import com.velririo.clickmoney.screen.auction.product.AuctionCreateNonSerialFragment;
import com.velririo.clickmoney.util.PrefsHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.backend.MarketRoutes;
import stubs.backend.State;

/** Selling a voucher code and a physical item. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionSellTest {

    /**
     * setup creates, starts and resumes the host activity, so the screen the intent names is live
     * before it is returned.
     */
    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(CommonLightActivity.class, intent).setup().get();
    }

    /**
     * Reads the market map while holding the backend state's lock, and returns the first item with
     * exactly that name, or null if none has it, which is why titles carry a nanoTime suffix.
     */
    private static MarketRoutes.Item listed(String title) {
        synchronized (BackendServer.ensureStarted().state) {
            return market().items.values().stream().filter(i -> title.equals(i.name)).findFirst().orElse(null);
        }
    }

    /**
     * Fills in name and price, picks the never-expire option and presses submit; the price is
     * passed as text, so an over-long number still reaches the form's own check.
     */
    private static void fillIn(Activity form, String title, String price) {
        ((EditText) form.findViewById(R.id.name)).setText(title);
        ((EditText) form.findViewById(R.id.price)).setText(price);
        form.findViewById(R.id.radio_wont_expire).performClick();
        // ButterKnife takes one click per main-loop turn.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.button).performClick();
    }

    /**
     * Android resolves an implicit activity intent only to filters that also declare the default
     * category, so the fake camera needs it to be found.
     */
    private static IntentFilter cameraFilter() {
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Test
    public void aVoucherCodeIsPicked_cropped_paintedOver_andPutOnSaleWithBothPhotos() {
        State.User seller = newUser("code-maker", 1000);
        logIn(seller);
        Activity create = start(AuctionCreateFragment.getLaunchIntent(app(), "store"));

        create.findViewById(R.id.image).performClick();
        answer(create, new Intent().putExtra("key_single_path", photo().getPath()));
        // Picking a photo makes the form start the crop screen for a result; that request is taken
        // and run as an activity of its own.
        ShadowActivity.IntentForResult cropStart = shadowOf(create).getNextStartedActivityForResult();
        Activity crop = start(cropStart.intent);
        await(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        shadowOf(crop).clickMenuItem(R.id.menu_next);
        // The paint request is awaited rather than read at once, because it appears only after the
        // crop's next step has run.
        await(() -> shadowOf(crop).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult paintStart = shadowOf(crop).getNextStartedActivityForResult();
        Activity paint = start(paintStart.intent);
        await(() -> ((ImageView) paint.findViewById(R.id.drawingView)).getDrawable() != null);
        shadowOf(paint).clickMenuItem(R.id.menu_confirm);
        // The confirm menu opens a dialog, and confirming it makes the paint screen finish with
        // its result.
        confirm();
        await(paint::isFinishing);
        // Results travel back in reverse: paint's goes to the crop screen, which then finishes,
        // and crop's goes to the form.
        answer(crop, paintStart, shadowOf(paint).getResultIntent());
        assertTrue(crop.isFinishing());
        answer(create, cropStart, shadowOf(crop).getResultIntent());
        // The switch button shows once the form holds the image, which marks the whole chain as
        // done.
        await(() -> create.findViewById(R.id.btnImageSwitch).isShown());

        String title = "gift code " + System.nanoTime();
        // A price too long for a number is refused with a message.
        fillIn(create, title, "99999999999");
        // The refusal arrives as a toast with the price-required text, so the latest toast is
        // polled.
        await(() -> app().getString(R.string.text_error_price_required).equals(ShadowToast.getTextOfLatestToast()));
        fillIn(create, title, "200");
        // With a valid price the form first shows a one-time explanation dialog, and ticking its
        // checkbox before confirming sets the learned flag checked at the end.
        MaterialDialog firstUse = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) firstUse.findViewById(R.id.dontShowConfirm)).setChecked(true);
        confirm();
        await(() -> listed(title) != null);
        MarketRoutes.Item item = listed(title);
        assertEquals("serial", item.productType);
        assertEquals("store", item.category);
        assertTrue(market().uploads.containsKey(item.imgUrl));
        assertTrue(market().uploads.containsKey(item.maskImgUrl));
        // Worked points: the 10 margin, 5% of the 200 price, is held from 1000, leaving 990.
        assertEquals(990, points(seller));
        assertTrue("the first-use dialog stops", PrefsHelper.isUserLearnedAuctionCreate(app()));
    }

    @Test
    public void aPhysicalItemIsPutOnSaleWithAPhotoFromTheCamera() throws Exception {
        logIn(newUser("camera-seller", 1000));
        Activity create = start(AuctionCreateNonSerialFragment.getLaunchIntent(app(), "other"));
        // The plus row of the image list opens the photo picker for a result.
        clickRow(create.findViewById(R.id.image_list), "+");

        ShadowActivity.IntentForResult pickerStart = shadowOf(create).getNextStartedActivityForResult();
        Activity picker = start(pickerStart.intent);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Shoot");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, cameraFilter());
        shadowOf(picker).clickMenuItem(R.id.menu_camera);
        ShadowActivity.IntentForResult shoot = shadowOf(picker).getNextStartedActivityForResult();
        Uri output = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a file-provider URI; the test maps that URI's path onto
        // external storage and puts the photo there itself.
        assertEquals("com.velririo.clickmoney.fileprovider", output.getAuthority());
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath());
        Files.copy(photo().toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A null result intent is enough, since the shot already sits at the output path.
        answer(picker, shoot, null);
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("key_path_list");
        // The picker returns a file path, not the URI, as the first entry of key_path_list.
        assertEquals(shot.getPath(), picked.get(0));
        answer(create, pickerStart, shadowOf(picker).getResultIntent());

        String title = "bicycle " + System.nanoTime();
        fillIn(create, title, "500");
        await(() -> listed(title) != null);
        MarketRoutes.Item item = listed(title);
        assertEquals("nonserial", item.productType);
        assertEquals("other", item.category);
        assertEquals(1, item.imageList.size());
        assertTrue(market().uploads.containsKey(item.imageList.get(0)));
    }
}
