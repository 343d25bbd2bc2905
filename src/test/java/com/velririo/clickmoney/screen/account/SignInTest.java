/*
 * Covers binding an account to Facebook or Google, the forum's demand for a Facebook login, SMS
 * phone verification and the verification list, against a backend whose state tests read and write
 * directly. setUp calls startFacebook before each test. start sets the build's maker and model and
 * the secure ANDROID_ID, runs the splash until it starts HomeActivity, and returns the user the
 * server recorded for that device. binding looks up a user's first binding in the server's list.
 * Tests drive MaterialDialog buttons, and the auth activities through the FacebookSignIn and
 * GoogleSignIn helpers, then check the binding record, the prefs and the activities started.
 */
package com.velririo.clickmoney.screen.account;

import static com.velririo.clickmoney.screen.account.AccountTests.accounts;
import static com.velririo.clickmoney.screen.account.AccountTests.app;
import static com.velririo.clickmoney.AppTestRunner.await;
import static com.velririo.clickmoney.screen.account.AccountTests.click;
import static com.velririo.clickmoney.screen.account.AccountTests.freshDevice;
import static com.velririo.clickmoney.screen.account.AccountTests.host;
import static com.velririo.clickmoney.screen.account.AccountTests.logIn;
import static com.velririo.clickmoney.screen.account.AccountTests.newUser;
import static com.velririo.clickmoney.screen.account.AccountTests.open;
import static com.velririo.clickmoney.screen.account.AccountTests.openNext;
import static com.velririo.clickmoney.screen.account.AccountTests.read;
import static com.velririo.clickmoney.screen.account.AccountTests.server;
import static com.velririo.clickmoney.screen.account.AccountTests.startFacebook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.AccessToken;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.FacebookSignIn;
import com.velririo.clickmoney.GoogleSignIn;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.HomeActivity;
import com.velririo.clickmoney.screen.SplashActivity;
import com.velririo.clickmoney.screen.auth.social.FacebookAuthActivity;
import com.velririo.clickmoney.screen.auth.social.GoogleAuthActivity;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.webview.WebViewActivity;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.AccountRoutes;
import stubs.backend.State;

/** Binding the account (Facebook, Google), the forum's Facebook login, phone and account checks. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        startFacebook();
    }

    /** The home's mine tab. */
    private static HomeActivity mineTab() {
        // Waits after setup and again after selecting index 4, the fifth tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class)).setup().get();
        await(() -> true);
        ((AHBottomNavigation) home.findViewById(R.id.bottomBar)).setCurrentItem(4);
        await(() -> true);
        return home;
    }

    private static AccountRoutes.Binding binding(State.User user) {
        // Takes the first binding in list order whose userNo matches, or null when the user has
        // none.
        return read(() -> accounts().bindings.stream().filter(b -> b.userNo == user.no).findFirst().orElse(null));
    }

    /** The phone (maker Acme, this model) started from the launcher; answers the user it logged in as. */
    private static State.User start(String deviceId, String model) {
        // Maker and model reach the server as the device description. The second phone's warning
        // names the first phone by them.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel(model);
        // The splash logs in by this id, and the same id is the key read from usersByDevice below.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The screens started before (Facebook's login) come first.
        await(() -> {
            // getNextStartedActivity removes each intent it returns. Each check of the condition
            // therefore drops one earlier screen until the home's intent comes up.
            Intent next = shadowOf(splash).getNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Returns whoever the server now maps this device to, which may be a user created by this
        // very login.
        return read(() -> server().state.usersByDevice.get(deviceId));
    }

    private static String dialogText() {
        // Answers "" when no dialog or a non-Material dialog is latest, so an await on its text
        // just keeps waiting.
        if (!(ShadowDialog.getLatestDialog() instanceof MaterialDialog)) return "";
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Also "" for a dialog without a content view.
        return dialog.getContentView() == null ? "" : dialog.getContentView().getText().toString();
    }

    @Test
    public void theMineTabBindsTheAccountWithFacebookWhichASecondPhoneTakesOver() {
        String firstPhone = freshDevice("fbbind");
        State.User user = start(firstPhone, "One");
        HomeActivity home = mineTab();
        View bind = home.findViewById(R.id.btnBind);
        // The bind button is visible for a user not yet bound.
        assertEquals(View.VISIBLE, bind.getVisibility());
        click(bind);
        // Clicking bind first asks for confirmation. Its positive button starts
        // FacebookAuthActivity from the home.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        FacebookAuthActivity login = openNext(home);
        // The social id includes the user's number. The second phone logs in with the same id, so
        // both reach one binding.
        FacebookSignIn.finishLogin(login, "fb-bind-" + user.no, "female");
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("facebook", binding(user).type);
        assertEquals("fb-bind-" + user.no, PrefsHelper.getBindUserId(app()));
        String openIdToken = PrefsHelper.getOpenIdToken(app());
        // The open-id token saved in prefs must equal the one on the server's binding. It is kept
        // for restoring the first phone's prefs later.
        assertEquals(binding(user).openIdToken, openIdToken);
        // The same bind view, now hidden because the user is bound.
        assertEquals(View.GONE, bind.getVisibility());

        // A second phone, installed afresh, signs in to the same account: told where it was used.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        String secondPhone = freshDevice("fbbind2");
        start(secondPhone, "Two");
        FacebookAuthActivity second = open(new Intent(app(), FacebookAuthActivity.class));
        FacebookSignIn.finishLogin(second, "fb-bind-" + user.no, "female");
        // Waits for the warning that contains " on a ", then checks it names the first phone's
        // maker and model set at its start.
        await(() -> dialogText().contains(" on a "));
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains(" on a Acme One. "));
        // Confirming takes the account over: the login finishes with RESULT_OK and prefs hold the
        // bound user's number.
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        await(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals(user.no, PrefsHelper.getUserInfo(app()).getUserNo());

        // The first phone's next start: logged out of the account, it logs in on its own.
        PrefsHelper.storeBindUserId(app(), "fb-bind-" + user.no);
        PrefsHelper.storeOpenIdToken(app(), openIdToken);
        PrefsHelper.storeLoginType(app(), "facebook");
        State.User own = start(firstPhone, "One");
        // The first phone no longer maps to the bound user. It is logged in as another user, its
        // bind id is cleared, and the second phone still maps to the bound user.
        assertTrue(own.no != user.no);
        assertEquals(own.no, PrefsHelper.getUserInfo(app()).getUserNo());
        assertNull(PrefsHelper.getBindUserId(app()));
        assertEquals(user, read(() -> server().state.usersByDevice.get(secondPhone)));
    }

    /**
     * The Config annotation installs GoogleSignIn.TokenStandIn as a shadow for this test only.
     */
    @Test
    @Config(shadows = GoogleSignIn.TokenStandIn.class)
    public void settingsBindTheAccountWithGoogle() {
        State.User user = logIn(newUser("googlebind", 0));
        // A bare FragmentActivity serves as the launcher, and openNext builds the settings screen
        // it started.
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LaunchUtils.launchSettingsActivity(settings);
        FragmentActivity prefs = openNext(settings);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                prefs.getSupportFragmentManager().findFragmentById(R.id.root);
        // Clicking the prefs_google_bind row starts GoogleAuthActivity.
        fragment.findPreference("prefs_google_bind").performClick();

        GoogleAuthActivity google = openNext(prefs);
        // Picking the account creates a google binding that records the email, and stores google
        // as the login type.
        GoogleSignIn.pickAccount(google, "googler@gmail.example");
        await(google::isFinishing);
        assertEquals("google", binding(user).type);
        assertEquals("google", PrefsHelper.getLoginType(app()));
        assertEquals("googler@gmail.example", binding(user).email);
        // Back in the settings, the Google row is gone once bound.
        FragmentActivity again = open(prefs.getIntent());
        assertNull(((PreferenceFragmentCompat) again.getSupportFragmentManager().findFragmentById(R.id.root))
                .findPreference("category_old_version"));
    }

    @Test
    public void theForumAsksABoundUserWithoutAFacebookLoginToLogInAgain() {
        State.User user = logIn(newUser("relogin", 0));
        String fbId = "fb-relogin-" + user.no;
        // Writes a facebook binding with this user's device straight into server state. The app
        // thus has a bound user but no Facebook login of its own.
        synchronized (server().state) {
            AccountRoutes.Binding binding = new AccountRoutes.Binding();
            binding.type = "facebook";
            binding.socialId = fbId;
            binding.userNo = user.no;
            AccountRoutes.Device device = new AccountRoutes.Device();
            device.deviceId = user.deviceId;
            binding.devices.add(device);
            accounts().bindings.add(binding);
        }
        // The bind id in prefs matches the binding's socialId.
        PrefsHelper.storeBindUserId(app(), fbId);
        HomeActivity home = mineTab();
        click(home.findViewById(R.id.item_my_article));
        // The dialog is read without waiting, as the click shows it at once.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.dialog_content_fb_login_needed), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        FacebookAuthActivity login = openNext(home);
        FacebookSignIn.finishLogin(login, fbId, "male");
        await(login::isFinishing);
        // After the login, the Facebook SDK's current access token carries the same user id.
        assertEquals(fbId, AccessToken.getCurrentAccessToken().getUserId());
        // Logged in to Facebook again, "my forum" opens after the forum login.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // The Facebook login screen the login started.
        }
        click(home.findViewById(R.id.item_my_article));
        // peek leaves the intent queued for the get in the assert.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ForumBaseActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneIsVerifiedWithTheCodeTheSmsBrought() {
        State.User user = logIn(newUser("sms", 0));
        // A stored bind id makes the user count as bound for the verification screens.
        PrefsHelper.storeBindUserId(app(), "fb-sms-" + user.no);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchUtils.launchSmsVerifyActivity(from);
        FragmentActivity phone = openNext(from);
        ((EditText) phone.findViewById(R.id.number)).setText("912345678");
        click(phone.findViewById(R.id.send_button));
        // Sending the number starts the code input screen. By then the server holds the code it
        // sent, read from smsCodes.
        await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        String code = read(() -> accounts().smsCodes.get(user.no).code);

        // The input screen was started for a result, so it is taken from the for-result queue.
        FragmentActivity input = open(shadowOf(phone).getNextStartedActivityForResult().intent);
        EditText codeInput = input.findViewById(R.id.input_verify_code);
        // Picks a code that must be wrong: "000000" unless the real code is exactly that, in which
        // case "000001".
        codeInput.setText(code.equals("000000") ? "000001" : "000000");
        click(input.findViewById(R.id.send_button));
        // The app shows the server's reason for a refused code.
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));

        codeInput.setText(code);
        click(input.findViewById(R.id.send_button));
        await(input::isFinishing);
        // The right code sets the server's phoneVerified to 1 and the verified flag in prefs.
        assertEquals(1, (int) read(() -> user.phoneVerified));
        assertTrue(PrefsHelper.isUserPhoneVerified(app()));
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
    }

    @Test
    public void theVerificationListOpensTheFastPassPageForABoundVerifiedUser() {
        State.User user = newUser("fastpass", 0);
        synchronized (server().state) {
            // Set under the state lock before logIn, so the login returns the user already
            // verified.
            user.phoneVerified = 1;
        }
        logIn(user);
        PrefsHelper.storeBindUserId(app(), "fb-fastpass-" + user.no);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchUtils.launchVerifyMethodListActivity(from);
        FragmentActivity hub = openNext(from);
        ListView list = hub.findViewById(android.R.id.list);
        // The list has 6 entries. At least three children must be laid out because child 2 is read
        // and clicked.
        await(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 2);
        assertEquals(app().getString(R.string.title_fast_auction_verify),
                ((android.widget.TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
        // Clicks position 2 with id 2, the fast-pass row whose title was checked above.
        list.performItemClick(list.getChildAt(2), 2, 2);
        await(() -> true);

        Intent page = shadowOf(hub).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The key_url extra passes the user's token as the token query parameter.
        assertEquals("https://fastpass.example/apage/fastpass?token=" + user.token, page.getStringExtra("key_url"));
        WebViewActivity web = open(page);
        // The web screen takes its title from the verify-method row's string.
        assertEquals(app().getString(R.string.title_fast_auction_verify), web.getTitle().toString());
        assertNotNull(web.findViewById(R.id.webview));
    }
}
