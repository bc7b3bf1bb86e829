/*
 * Stores a database password encrypted with a biometric-bound AES/CBC key from the Android
 * keystore, and decrypts it after a biometric prompt. State for each database lives in the "bio"
 * preferences under the database id with "-status", "-pwd" and "-iv" suffixes. auth prepares a
 * cipher, for encryption when no IV is given and for decryption with the stored IV otherwise, and
 * rebuilds the key if it has been invalidated. ShowBioPromptTask then shows the prompt on the main
 * thread, and the AuthCallback uses the unlocked cipher. auth asserts that it runs off the UI
 * thread while a FragmentActivity is current.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import pas.pwdbase;

public class Bio {

	/**
	 * Stored under "<dbId>-status"; a missing entry reads as UNDEFINED.
	 */
	public static final int UNDEFINED = 0;
	public static final int ENABLED = 1;
	public static final int DISABLED = 2;

	private final BiometricManager mBioMgr;
	private final SharedPreferences mPrefs;
	/**
	 * The key-bound prompt uses only strong biometrics; getBioSupport also reports weak ones.
	 */
	private final int mStrength = BiometricManager.Authenticators.BIOMETRIC_STRONG;
	BiometricPrompt mBiometricPrompt;

	public interface AuthCallback {
		void onSucceeded(BiometricPrompt.AuthenticationResult result);
	}

	Bio(Context context) {
		mBioMgr = BiometricManager.from(context);
		mPrefs = context.getSharedPreferences("bio", Context.MODE_PRIVATE);
	}
	public boolean isSupported() {
		return mBioMgr.canAuthenticate(mStrength) == BiometricManager.BIOMETRIC_SUCCESS;
	}
	/**
	 * Returns the strongest available class, or 0 when neither class can authenticate.
	 */
	public int getBioSupport() {
		if (mBioMgr.canAuthenticate(mStrength) == BiometricManager.BIOMETRIC_SUCCESS) {
			return mStrength;
		} else if (mBioMgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
			return BiometricManager.Authenticators.BIOMETRIC_WEAK;
		}
		return 0;
	}
	/**
	 * Returns false below Android M, when strong biometrics are unavailable or when the cipher
	 * cannot be prepared; otherwise it returns the prompt task's execute result.
	 */
	public boolean auth(String title, String subtitle, String negativeTitle, byte[] iv, AuthCallback callback) {
		g.ASSERT(g.curActivity instanceof FragmentActivity);
		g.ASSERT(!g.isUiThread());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
		if (!isSupported()) return false;
		Cipher cipher = null;
		// A second pass happens only when encrypting after the first key was invalidated and
		// rebuilt; data encrypted with the old key cannot be decrypted with a new key, so
		// decryption gives up.
		for (int i = 1; i <= 2; i++) {
			try {
				SecretKey secretKey = getSecretKey();
				if (secretKey == null) {
					// On first use no key exists yet, so it is created here.
					generateSecretKey();
					secretKey = getSecretKey();
					if (null == secretKey) {
						return false;
					}
				}
				cipher = getCipher();
				if (iv == null) {
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				} else {
					IvParameterSpec ivspec = new IvParameterSpec(iv);
					cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
				}
				break;
			} catch (KeyPermanentlyInvalidatedException e) {
				// the enrolled biometrics changed, so the key is no longer usable
				try {
					// generateSecretKey also clears every stored preference, dropping all
					// passwords saved under the old key.
					generateSecretKey();
				} catch (Exception e2) {
					e2.printStackTrace();
					g.msgBox(e2.getMessage(), pwdbase.MB_ICONERROR);
					return false;
				}
				g.msgBox(g.T(R.string.biometric_changed), pwdbase.MB_ICONINFORMATION);
				if ((iv == null) && (i == 1)) continue;
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				g.msgBox(e.getMessage(), pwdbase.MB_ICONERROR);
				return false;
			}
		}
		ShowBioPromptTask task = new ShowBioPromptTask();
		task.mCallback = callback;
		task.mCipher = cipher;
		task.promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setAllowedAuthenticators(mStrength)
				.setTitle(title)
				.setSubtitle(subtitle)
				.setNegativeButtonText(negativeTitle)
				.build();
		return task.execute();
	}
	public int getDbStatus(String dbId) {
		return mPrefs.getInt(dbId + "-status", UNDEFINED);
	}
	/**
	 * Any value other than ENABLED also deletes the stored ciphertext; UNDEFINED additionally
	 * removes the status entry.
	 */
	public void setDbStatus(String dbId, int val) {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (val == UNDEFINED) {
			editor.remove(dbId+"-status");
		} else {
			editor.putInt(dbId+"-status", val);
		}
		if (val != ENABLED) {
			editor.remove(dbId + "-pwd");
		}
		editor.apply();
	}
	/**
	 * Returns "" unless the status is ENABLED and both ciphertext and IV exist; if strong
	 * biometrics are no longer available, the status is reset. The one-element array lets the
	 * anonymous callback write its result into a local variable.
	 */
	public String getDbPassword(String dbId, String title) {
		if (getDbStatus(dbId) != ENABLED) return "";
		if (!isSupported()) {
			setDbStatus(dbId, UNDEFINED);
			return "";
		}
		String[] ret = new String[] { mPrefs.getString(dbId + "-pwd", "")};
		if (ret[0].isEmpty()) return "";
		String iv = mPrefs.getString(dbId + "-iv", "");
		if (iv.isEmpty()) return "";
		byte[] ivBytes = Base64.decode(iv, Base64.DEFAULT);
		if (!auth(title, g.T(R.string.open_db), g.T(android.R.string.cancel), ivBytes, new AuthCallback() {
			@Override
			public void onSucceeded(BiometricPrompt.AuthenticationResult result) {
				try {
					// The cipher was initialised with the stored IV; the decoded bytes use the
					// default charset, as setDbPassword did when encrypting.
					byte[] ret2 = result.getCryptoObject().getCipher().doFinal(Base64.decode(ret[0], Base64.DEFAULT));
					ret[0] = new String(ret2, Charset.defaultCharset());
				} catch (Exception e) {
					e.printStackTrace();
					g.msgBox(e.getMessage(), pwdbase.MB_ICONERROR);
				}
			}
		})) {
			// A failed or cancelled prompt always yields an empty password.
			ret[0] = "";
		}
		return ret[0];
	}
	public void setDbPassword(String dbId, String title, String password) {
		// An empty password turns the feature off for this database instead of storing anything.
		if (password.isEmpty()) {
			setDbStatus(dbId, DISABLED);
			return;
		}
		auth(title, g.T(R.string.save_db_password), g.T(android.R.string.cancel), null, new AuthCallback() {
			@Override
			public void onSucceeded(BiometricPrompt.AuthenticationResult authResult) {
				try {
					Cipher cipher = authResult.getCryptoObject().getCipher();
					// In encrypt mode the cipher chooses its own IV, so the IV is saved next to
					// the ciphertext for decryption.
					byte[] encryptedInfo = cipher.doFinal(password.getBytes(Charset.defaultCharset()));
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putInt(dbId + "-status", ENABLED);
					editor.putString(dbId + "-pwd", Base64.encodeToString(encryptedInfo, Base64.DEFAULT));
					editor.putString(dbId + "-iv", Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
					editor.apply();

				} catch (Exception e) {
					e.printStackTrace();
					g.msgBox(e.getMessage(), pwdbase.MB_ICONERROR);
				}
			}
		});
	}

	/**
	 * The key alias is g.appName and user authentication is required, so the key is usable only
	 * through a prompt's CryptoObject. Creating a key clears all preferences because existing
	 * ciphertexts belong to the previous key.
	 */
	private void generateSecretKey() throws Exception {
		KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
				g.appName,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
				.setUserAuthenticationRequired(true)
				.build();
		KeyGenerator keyGenerator = KeyGenerator
				.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		keyGenerator.init(keyGenParameterSpec);
		keyGenerator.generateKey();
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.clear();
		editor.apply();
	}
	/**
	 * Any failure, including a missing key, gives null, which auth treats as a reason to create
	 * the key.
	 */
	private SecretKey getSecretKey() {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			return ((SecretKey) keyStore.getKey(g.appName,	null));
		} catch (Exception e) {
			return null;
		}
	}
	private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
		return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
				+ KeyProperties.BLOCK_MODE_CBC + "/"
				+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
	}

	/**
	 * On the main thread this builds the prompt around the prepared cipher. Success runs the
	 * callback before done(true), and an error gives done(false); a toast appears only when the
	 * user did not cancel.
	 */
	private static class ShowBioPromptTask extends g.UiTask<Void, Boolean> {
		AuthCallback mCallback;
		BiometricPrompt.PromptInfo promptInfo;
		Cipher mCipher;

		@Override
		protected void runInMainThread(Void unused) {
			try {
				BiometricPrompt bp = new BiometricPrompt((FragmentActivity) g.curActivity, new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationError(int errorCode, CharSequence errString) {
						if ((errorCode != BiometricPrompt.ERROR_USER_CANCELED) && (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON)) {
							Toast.makeText(g.appContext, g.T(R.string.biometric_failed) + "\n" + errString, Toast.LENGTH_LONG).show();
						}
						done(false);
					}
					@Override
					public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
						if (mCallback != null) {
							mCallback.onSucceeded(result);
						}
						done(true);
					}
					@Override
					public void onAuthenticationFailed() {
						// the prompt stays open after a rejected attempt
					}
				});
				bp.authenticate(promptInfo, new BiometricPrompt.CryptoObject(mCipher));
			} catch (Exception e) {
				e.printStackTrace();
				g.msgBox(e.getMessage(), pwdbase.MB_ICONERROR);
				done(false);
			}
		}
	}
}
