/*
 * Robolectric tests of upgrade coupons against the stub backend. One test exchanges gift 305
 * through the user service, uses the coupon from its detail screen, then enters the same serial
 * and password on the upgrade-input screen. The other enters a code under the wrong upgrade type
 * and then with the wrong password. Server fields are read through GiftTests.read under the state
 * lock, and await polls until a toast or a server value changes.
 */
package com.velririo.clickmoney.screen.gift;

import static com.velririo.clickmoney.screen.gift.GiftTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.gift.GiftTests.open;
import static com.velririo.clickmoney.screen.gift.GiftTests.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.GiftRedeemResponse;
import com.velririo.clickmoney.screen.auction.profile.UpgradeInputFragment;
import com.velririo.clickmoney.screen.record.CouponDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.GiftRoutes;
import stubs.backend.State;

/** Upgrade coupons: used from my gifts or entered as a code, each upgrades once. */
@RunWith(AppTestRunner.class)
public class CouponsTest {

    /** Enters a code on the upgrade screen VerifyMethodList opens for the given upgrade. */
    private static void enterCode(String type, String serial, String password) {
        // open hosts the upgrade input screen in CommonLightActivity; the type string chooses
        // which upgrade the code must match.
        Activity upgrade = open(UpgradeInputFragment.getLaunchIntent(app(), type, R.string.title_exchange));
        ((EditText) upgrade.findViewById(R.id.serial)).setText(serial);
        ((EditText) upgrade.findViewById(R.id.password)).setText(password);
        // Submitting returns at once; callers await the resulting toast.
        upgrade.findViewById(R.id.button).performClick();
    }

    @Test
    public void aCouponFromMyGiftsUpgradesOnceAndItsCodeIsThenRefused() {
        State.User user = GiftTests.logIn("coupon", 1000);
        // The exchange goes straight through the service, blocking, so the test starts with a
        // coupon record without using the catalogue.
        GiftRedeemResponse exchanged = RetrofitManager.getUserService().redeemGift(user.token, "305")
                .toBlocking().first();
        // The coupon number is the fNo of the user's first gift record; get() throws if the
        // exchange left no record.
        long couponNo = read(() -> GiftRoutes.get().records.stream()
                .filter(r -> r.userNo == user.no).findFirst().get().fNo);
        // The count before use, so later checks expect exactly slots + 1.
        int slots = read(() -> user.auctionSellSlot);

        Activity coupon = open(CouponDetailFragment.getLaunchIntent(app(), String.valueOf(couponNo)));
        TextView serial = coupon.findViewById(R.id.gift_serial);
        // The serial loads asynchronously, so a non-empty text is awaited before it is compared.
        await(() -> serial.getText().length() > 0);
        assertEquals(exchanged.serial.getId(), serial.getText().toString());
        coupon.findViewById(R.id.button_use).performClick();
        // Using the coupon raises the sell slots by one and marks the coupon used on the server.
        await(() -> read(() -> user.auctionSellSlot) == slots + 1);
        assertTrue(read(() -> GiftRoutes.get().coupons.get(couponNo).used));

        // The same code entered again upgrades nothing.
        enterCode("auction_sell_slot", exchanged.serial.getId(), exchanged.serial.getPassword());
        await(() -> "this code was already used".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves the count at slots + 1, not slots + 2.
        assertEquals(slots + 1, (int) read(() -> user.auctionSellSlot));
    }

    @Test
    public void aCodeUpgradesOnlyWhatItIsFor() {
        State.User user = GiftTests.logIn("wrong-type", 0);
        int friends = read(() -> user.friendMaxCount);
        int slots = read(() -> user.auctionSellSlot);
        // The same serial is refused first under another upgrade type, then under its own type
        // with a different password.
        enterCode("friend_max", "SLOT-2024-0001", "7341");
        await(() -> "this code is for another upgrade".equals(ShadowToast.getTextOfLatestToast()));
        enterCode("auction_sell_slot", "SLOT-2024-0001", "0000");
        await(() -> "wrong serial or password".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal changed either counter.
        assertEquals(friends, (int) read(() -> user.friendMaxCount));
        assertEquals(slots, (int) read(() -> user.auctionSellSlot));
    }
}
