/*
 * Walks registration and password reset, which share a run of screens. RegisterFragment takes the
 * phone, RegisterTelVerifyFragment the code, and RegisterSetPwdFragment the password. A new
 * account then goes through RegisterSetInfoFragment and RegisterSuccessFragment, while a reset
 * ends on RegisterResetPswFragment. The code to type is read from MainActivity.tempBundle under
 * verify_code. The last two tests step through every refusal a user can meet on these screens,
 * each checked by its toast.
 */
package com.mellelia.ue.fragment.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.fragment.main.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestBase {

	/** The phone, then the code the reply carried (as the SMS would), up to the password screen. */
	static void phoneAndCode(MainActivity a, String phone) throws Exception {
		type(a, R.id.registration_phone_edittext, phone);
		tap(a, R.id.register_submit);
		waitUntil("code screen", () -> current(a) instanceof RegisterTelVerifyFragment);
		// verify_code is only present once the code request has been answered, so it is read after
		// the code screen shows.
		type(a, R.id.register_tel_verify_edittext, a.tempBundle.getString("verify_code"));
		tap(a, R.id.register_tel_verify_submit);
		assertTrue(current(a) instanceof RegisterSetPwdFragment);
	}

	static void password(MainActivity a, String first, String second) {
		type(a, R.id.register_set_pwd_pwd_first, first);
		type(a, R.id.register_set_pwd_pwd_second, second);
		tap(a, R.id.register_set_pwd_submit);
	}

	/** Registers from the login screen and ends on home, logged in as the new user. */
	static void register(MainActivity a, String phone, String pass, String name) throws Exception {
		tap(a, R.id.titlebar_rightslidebtn);
		phoneAndCode(a, phone);
		// The same password twice passes the match check.
		password(a, pass, pass);
		waitUntil("info screen", () -> current(a) instanceof RegisterSetInfoFragment);
		type(a, R.id.register_set_info_nickname, name);
		type(a, R.id.register_set_info_introduction, "爱吃");
		tap(a, R.id.register_set_info_submit);
		waitUntil("success screen", () -> current(a) instanceof RegisterSuccessFragment);
		// Three seconds gives the success screen time to move on to home by itself.
		runFor(3000);
		homeShows(a, name);
		assertEquals("爱吃", text(a, R.id.userinfo_label));
	}

	@Test
	public void registerANewPhoneThenLogInWithIt() throws Exception {
		MainActivity a = loginScreen();
		String phone = freshPhone();
		register(a, phone, "secret1", "新食客");
		logout(a);
		openLogin(a);
		login(a, phone, "secret1");
		homeShows(a, "新食客");
	}

	@Test
	public void forgottenPasswordResetsItAndOnlyTheNewOneLogsIn() throws Exception {
		// account()[0] supplies an existing phone. After the reset its old password, 123456, must
		// be refused.
		String phone = account()[0];
		MainActivity a = loginScreen();
		tap(a, R.id.login_forgetpwd);
		phoneAndCode(a, phone);
		password(a, "secret2", "secret2");
		waitUntil("reset screen", () -> current(a) instanceof RegisterResetPswFragment);
		runFor(3000);
		homeShows(a, phone);
		logout(a);
		openLogin(a);
		login(a, phone, "123456");
		expectToast(REFUSED);
		login(a, phone, "secret2");
		homeShows(a, phone);
	}

	@Test
	public void loginOnlyScreenClosesAfterAPasswordReset() throws Exception {
		// Built with loginonly set, this MainActivity must finish itself after the reset instead
		// of going home.
		MainActivity only = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("loginonly", true)).setup().get();
		idle();
		tap(only, R.id.login_forgetpwd);
		phoneAndCode(only, "13800000002");
		password(only, "123456", "123456");
		waitUntil("reset screen", () -> current(only) instanceof RegisterResetPswFragment);
		runFor(3000);
		assertTrue(only.isFinishing());
	}

	@Test
	public void phoneScreenChecksTheNumberTheAgreementAndTheServersAnswer() throws Exception {
		MainActivity a = loginScreen();
		tap(a, R.id.titlebar_rightslidebtn);
		tap(a, R.id.registration_agreement_clause);
		assertTrue(current(a) instanceof RegisterIntroInfoFragment);
		tap(a, R.id.titlebar_leftslidetext);
		assertTrue(current(a) instanceof RegisterFragment);
		// An empty phone and a seven-digit one both give register_wrong_phonenum.
		tap(a, R.id.register_submit);
		toast(a, R.string.register_wrong_phonenum);
		type(a, R.id.registration_phone_edittext, "1390000");
		tap(a, R.id.register_submit);
		toast(a, R.string.register_wrong_phonenum);
		CheckBox agree = (CheckBox) v(a, R.id.registration_agreement_check);
		// A valid number with the agreement unticked gives register_not_agreement.
		agree.setChecked(false);
		type(a, R.id.registration_phone_edittext, freshPhone());
		tap(a, R.id.register_submit);
		toast(a, R.string.register_not_agreement);
		agree.setChecked(true);
		type(a, R.id.registration_phone_edittext, "13800000001");
		tap(a, R.id.register_submit);
		// The two paths need opposite numbers. Registering a number that already exists is refused
		// here, and resetting a fresh number is refused below.
		expectToast(REFUSED);
		assertTrue(current(a) instanceof RegisterFragment);

		tap(a, R.id.titlebar_leftslidetext);
		assertTrue(current(a) instanceof LoginFragment);
		tap(a, R.id.login_forgetpwd);
		type(a, R.id.registration_phone_edittext, freshPhone());
		tap(a, R.id.register_submit);
		expectToast(REFUSED);
		assertTrue(current(a) instanceof RegisterFragment);
	}

	@Test
	public void codePasswordAndNicknameRules() throws Exception {
		MainActivity a = loginScreen();
		tap(a, R.id.titlebar_rightslidebtn);
		type(a, R.id.registration_phone_edittext, freshPhone());
		tap(a, R.id.register_submit);
		waitUntil("code screen", () -> current(a) instanceof RegisterTelVerifyFragment);
		tap(a, R.id.register_tel_verify_submit);
		toast(a, R.string.register_tel_verify_empty);
		String code = a.tempBundle.getString("verify_code");
		// Picks a six-digit code that is sure to differ from the real one, whatever that is.
		type(a, R.id.register_tel_verify_edittext, code.equals("000000") ? "000001" : "000000");
		tap(a, R.id.register_tel_verify_submit);
		toast(a, R.string.register_tel_verify_error);
		// Asking again stores a new code, so the old one is now rejected and only the code read
		// back from tempBundle passes.
		tap(a, R.id.register_tel_verify_tv_retry);
		expectToast(a.getString(R.string.register_tel_verify_prompt));
		type(a, R.id.register_tel_verify_edittext, code);
		tap(a, R.id.register_tel_verify_submit);
		toast(a, R.string.register_tel_verify_error);
		type(a, R.id.register_tel_verify_edittext, a.tempBundle.getString("verify_code"));
		tap(a, R.id.register_tel_verify_submit);
		assertTrue(current(a) instanceof RegisterSetPwdFragment);

		password(a, "", "");
		toast(a, R.string.password_can_not_empty);
		password(a, "secret1", "secret2");
		toast(a, R.string.password_not_same);
		// Five characters are below the length limit, while the seven-character secret1 passes.
		password(a, "12345", "12345");
		toast(a, R.string.password_limit);
		password(a, "secret1", "secret1");
		waitUntil("info screen", () -> current(a) instanceof RegisterSetInfoFragment);

		tap(a, R.id.register_set_info_submit);
		toast(a, R.string.register_set_info_no_nickname);
		// A one-character nickname is refused as too short.
		type(a, R.id.register_set_info_nickname, "食");
		tap(a, R.id.register_set_info_submit);
		toast(a, R.string.register_set_info_limit_nickname);
		// Back on the info screen raises register_set_info_back and stays on the screen.
		a.onBackPressed();
		toast(a, R.string.register_set_info_back);
		assertTrue(current(a) instanceof RegisterSetInfoFragment);
	}
}
