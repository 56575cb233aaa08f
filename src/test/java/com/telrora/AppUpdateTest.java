/*
 * Drives the in-app update from start to end: a bridge call opens a confirmation alert, and
 * confirming it starts a download behind a progress dialog. The finished file is then either
 * handed to the installer through a view intent or deleted. Each test sets the installed app's
 * signature, and the update is checked against it using the downloaded archive's certificate,
 * which the shadow package manager below reads from the JAR itself. The helpers run in a fixed
 * order: host() first, then installedSignedWith, then confirm or confirmAndDownload. After
 * settle() the progress dialog must have closed before files, intents and toasts are checked.
 */
package com.telrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;

import com.mellelia.ue.MainActivity;
import com.mellelia.ue.ReactHostTestBase;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import okhttp3.Call;
import okhttp3.Dispatcher;

/**
 * Installing the shadow for the whole class means every getPackageArchiveInfo call in these tests
 * takes its certificate from the archive's JAR signature.
 */
@Config(shadows = AppUpdateTest.VerifyingPackageManager.class)
public class AppUpdateTest extends ReactHostTestBase {

	/**
	 * Robolectric parses an archive's manifest but cannot check its signatures (their native or JDK-hidden parts are
	 * missing), so the JDK checks the downloaded file's JAR signature here, as a device's package manager would.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class VerifyingPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			// The signature flag is masked out so the parent only parses the manifest; the other
			// flags pass through, and signatures are filled in below.
			PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
			try (JarFile jar = new JarFile(path)) {
				JarEntry e = jar.getJarEntry("AndroidManifest.xml");
				// JarEntry.getCertificates gives null until the entry's bytes have been read to
				// the end, so the manifest is read fully and discarded first.
				jar.getInputStream(e).readAllBytes();
				Certificate[] c = e.getCertificates();
				// Only the first certificate becomes the signature; unsigned entries or a null
				// parse leave info as the parent returned it.
				if (info != null && c != null) info.signatures = new Signature[] {new Signature(c[0].getEncoded())};
			} catch (Exception e) {
				// A file that is not a JAR, or has no AndroidManifest.xml entry (getInputStream
				// then fails on the null entry), gives null.
				return null;
			}
			return info;
		}
	}

	/** The installed app signed as update.apk is, with the backend stand-in's key, or with another. */
	private static void installedSignedWith(MainActivity host, boolean updatesKey) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/backend/backend.p12")) {
			ks.load(in, "changeit".toCharArray());
		}
		// The one-byte array matches no real certificate, so the downloaded archive's signature
		// differs from the installed one.
		byte[] cert = updatesKey ? ks.getCertificate("backend").getEncoded() : new byte[] {1};
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).signatures = new Signature[] {new Signature(cert)};
	}

	/** The update confirmed, and the download's progress dialog. */
	private static ProgressDialog confirm() throws Exception {
		call("TelroRaAppUpdate", "startUpdateActivity");
		Dialog confirm = ShadowDialog.getLatestDialog();
		((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() lets the click's queued work run, so the alert is closed and the progress dialog
		// shown before either is checked.
		idle();
		assertFalse(confirm.isShowing());
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private static ProgressDialog confirmAndDownload() throws Exception {
		ProgressDialog progress = confirm();
		settle();
		assertFalse(progress.isShowing());
		return progress;
	}

	@Test
	public void confirmedUpdateDownloadsAndInstallsThroughTheFileProvider() throws Exception {
		MainActivity host = host();
		installedSignedWith(host, true);
		assertEquals(100, confirmAndDownload().getProgress());
		File apk = external("appdownload/Flavours.apk");
		// The saved file must be as long as update.apk, which the backend serves from its files
		// directory for a GET of any path other than index.php.
		assertEquals(new File("stubs/backend/files/AndroidUpdate/update.apk").length(), apk.length());
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("content://com.mellelia.ue.provider/appdownload/Flavours.apk", install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void updateSignedWithAnotherKeyIsDeletedNotInstalled() throws Exception {
		MainActivity host = host();
		installedSignedWith(host, false);
		confirmAndDownload();
		assertFalse(external("appdownload/Flavours.apk").exists());
		for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
	}

	@Test
	public void failedDownloadClosesItsDialogAndSaysSo() throws Exception {
		host();
		settle();
		backendDown(true);
		confirmAndDownload();
		assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(external("appdownload/Flavours.apk").exists());
	}

	@Test
	public void cancelledDownloadIsNeitherSavedNorInstalled() throws Exception {
		MainActivity host = host();
		installedSignedWith(host, true);
		settle();
		// a request to a socket that never answers holds okhttp's one slot, so the download waits while it is cancelled
		Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
		d.setMaxRequests(1);
		// Port 0 binds a free port the system picks; nothing is ever read or written on this
		// socket.
		try (ServerSocket silent = new ServerSocket(0)) {
			OkHttpUtils.get().url("http://127.0.0.1:" + silent.getLocalPort()).build().execute(new FileCallBack(host.getCacheDir().getPath(), "x") {
				public void onError(Call call, Exception e, int id) {}
				public void onResponse(File file, int id) {}
			});
			ProgressDialog progress = confirm();
			progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(progress.isShowing());
		} finally {
			// 64 is okhttp's default request limit; restoring it in finally keeps the shared
			// client usable for later tests even when an assertion fails.
			d.setMaxRequests(64);
		}
		settle();
		assertFalse(external("appdownload/Flavours.apk").exists());
		// No toast means the cancellation is not reported as a failed download.
		assertNull(ShadowToast.getTextOfLatestToast());
		for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
	}
}
