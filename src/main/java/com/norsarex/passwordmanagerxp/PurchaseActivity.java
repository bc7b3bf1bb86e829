package com.norsarex.passwordmanagerxp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.squareup.otto.Subscribe;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity {

	// Google Play public key used to verify purchase signatures
	private static final String BASE_64_ENCODED_PUBLIC_KEY = 
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4uxNCIIe1peZwYyQkGJy5+7boEZei9lo1QLbDgjC8nkxK+JBeEo2a+5wVsbKiL/7CIxIWjnGt2XimzS7O87MthB6PwjjNGbXr0kOwlBzoWBEOcLIzIJwt22cP+pgQAWPzjLdYVcMNVxaa11iSsD3inDfsXbwaIwrDBHv5KAfN+JHHhHow7Qi5AtqmpNPRgGU7vwf6q0jN+vmTNEtWOAeHeEfqLVqK3AdVfVw7FkUzBvzt/N7DPJV7plXcuJqKEIV4ErjrZJv7pqjMaUtYXDK3yfYB59dC9UXDu2e9shiLmJ0swC7e+Clqmq9FH5QxBSgQ+/lwPNM94AXiwtfPblUwwIDAQAB";
	
	// ID of "unlock premium" in-app item 
	private static final String PREMIUM_ID = "premium";		
	
	// List of devices by their IDs, that should be always registered,
	// IDs are separated by comma (no spaces between them)
	private static final String mRegisteredDevIds = "77bea75ae83e7603,91cbb1e590f552255e44bcc596a0f1a3";
	
	private ProductDetails mSkuDetails; 	
	private boolean mBillingReady;			
	private TextView txPrice;

	// just handle otto event
	static public class PurchaseComplete {		
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mShowCancelButton = false;
		cancelWhenClickOutside(true);
		setContentView(R.layout.activity_purchase);
		setTitle(R.string.premium_version);					
		
		if (!getIntent().getBooleanExtra("feature", false))
			findViewById(R.id.txPremiumFeature).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.txPremiumInfo)).setText(g.T(R.string.premium_info, g.appName));
		
		String[] items = g.T(R.string.premium_features).split(";");
		StringBuilder features = new StringBuilder();
		for (String item : items) {
			features.append("* ");
			features.append(item.trim());
			features.append("\r\n");
		}
		((TextView)findViewById(R.id.txFeatures)).setText(features.toString().trim());
		
		txPrice = findViewById(R.id.txPrice);
		txPrice.setText("...");						
		
		billing.mErrorHandler = new ErrorHandler() {
			@Override
			public void onError(String errorMsg, int errorResult) {
				txPrice.setVisibility(View.GONE);
				((TextView)findViewById(R.id.txPremiumVersion)).setText(errorMsg);
			}
		};

		try {
			g.app.getWebSync().CheckNetworkConnection();
			
			// checkPurchasesHistoryCache handles purchase if exists,
			// so we don't need to run purchase needlessly
			// if purchase processed, activity will be finished anyway
			billing.checkPurchasesHistoryCache(new ReadyHandler() {
				@Override
				public void ready() {
					if (g.isPremium()) {
						// there was purchase, 
						// so activity is already finished
						return;
					}
					// there was no purchase, so show activity
					
					billing.getProductDetails(new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
							// Only PREMIUM_ID is queried, so the first entry is the premium
							// product.
							mSkuDetails = list.get(0);
							if (mSkuDetails.getOneTimePurchaseOfferDetails() != null)
								txPrice.setText(mSkuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
							// From now on, billing errors go to the generic message box instead of
							// replacing the price.
							billing.mErrorHandler = null;
							mBillingReady = true;
							// The menu is rebuilt so the purchase item becomes enabled.
							supportInvalidateOptionsMenu();
						}
					});					
				}
			}, false);
			
		}
		catch (Throwable error) {
			// mErrorHandler was just set, so any failure here, including the network check,
			// replaces the price with the message.
			billing.mErrorHandler.onError(error.getMessage(), 1);
		}		
    }

	@Override
	protected void onDestroy() {
		// The handler touches this activity's views while billing is static and outlives it.
		billing.mErrorHandler = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item 0 is the save item, reused as the purchase action. It stays disabled until product
		// details arrive, so mSkuDetails is set before purchase is called.
		MenuItem mi = menu.getItem(0); // save
		mi.setTitle(R.string.purchase_upgrade);
		if (!mBillingReady)
			mi.setEnabled(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {			
		if (item.getItemId() == R.id.miSave) {
			billing.purchase(this, mSkuDetails);
			return true;
		}
		return super.onOptionsItemSelected(item); 
	}
	
	@Subscribe
	@Override
	public void onPurchaseComplete(PurchaseComplete event) {
		finish();
		// mBillingReady is still false only when the event came from the cached-history check,
		// that is, a restored purchase.
		if (!mBillingReady)
			// purchase is restored from cache
			g.msgBox(g.T(R.string.purchase_restored), 64);
	}
	
	private static void show(boolean feature) {
		Intent intent = new Intent(g.appContext, PurchaseActivity.class);
		intent.putExtra("feature", feature);
		g.curActivity.startActivity(intent);
	}
	
	public static void show() {
		show(false);
	}
	
	// Description: restrict some feature if not premium
	public static boolean checkPremium() {		
		boolean res = g.isPremium();
		if (res)
			return true;
		show(true);
		return false;
	}
	
	// Creates the billing handler once and checks for 
	// externally purchased premium.
	public static void initBilling(Activity activity) {
		// billing is static, so it is built once per process.
		if (billing != null)
			// already initialized
			return;
		
		// Check for registered by device ID
		if (mRegisteredDevIds.contains(g.deviceId))
			g.registeredByDeviceId = true;
			
		billing = new BillingHandler(activity);
		// A verified cached purchase grants premium at once. The background check below can revoke
		// it.
		if (PurchaseActivity.isRegistered())
			g.setPremium(true);		
		// Queue check for purchase. To avoid unauthorized modification 
		// of cached purchase history we always check real purchase history.
		// But we do it silently (in background).
		PurchaseActivity.checkExternalPurchase(true);
	}
	
	// Queue a silent check for purchase. If premium purchase is found, 
	// premium condition is set. If purchase is not found, cached
	// premium condition is cancelled.
	public static void checkExternalPurchase(boolean silent) {
		billing.checkPurchasesHistoryCache(null, true);
	}
	
	public static void checkPurchaseIfNeeded() {
		if (g.isPremium())
			return;
		checkExternalPurchase(true);
	}
	
	public static void cancelPremium() {		
		// Consuming the token lets the premium item be bought again.
		billing.checkConnection(new ReadyHandler() {
			@Override
			public void ready() {
				billing.cancelPremium(true);
			}			
		});
	}
	
	public static boolean showPremiumFeatureToast() {
		boolean premium = g.isPremium();
		if (!premium)
			Toast.makeText(g.curActivity, R.string.premium_feature, Toast.LENGTH_LONG).show();
		// Returns true when the feature is blocked.
		return !premium;	
	}
	
	private static BillingHandler billing;
	
	private interface ErrorHandler {
		void onError(String errorMsg, int errorResult);
	}
	
	private interface ReadyHandler {
		void ready();
		
		/**
		 * Billing callbacks may arrive off the UI thread, so ready() is always posted there.
		 */
		static void executeReady(final ReadyHandler readyHandler) {
			g.uiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					readyHandler.ready();
				}				
			});
		}
	}
	
	private interface ReadyHandlerEx extends ReadyHandler {
		boolean onError(String errorMsg, int errorResult);
	}
	 
	private static class BillingHandler implements PurchasesUpdatedListener {
		
		int mLastError;
		ErrorHandler mErrorHandler;
		BillingClient mBillingClient;
		/**
		 * Handlers wait here until the client connects. mInConnection keeps a second
		 * startConnection from starting while one is pending. On success the whole queue is
		 * drained in order.
		 */
		List<ReadyHandler> mConnectionHandlers = new ArrayList<>();
		boolean mInConnection;
		long mPurchasesCacheEmptyTime;

		BillingHandler(Activity activity) {
			mBillingClient = BillingClient.newBuilder(activity)
					.setListener(this).enablePendingPurchases()
					.build();
			
			g.bus.register(this);
		}
		
		@Override
		protected void finalize() throws Throwable {
			g.bus.unregister(this);
			super.finalize();
		}

		private void handleError(final String errorMsg, final int errorResult) {
			g.uiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// The code is kept so that silent checks can skip while billing is
					// unavailable.
					mLastError = errorResult;
					if (mErrorHandler == null)
						g.msgBox(errorMsg, 16);
					else
						mErrorHandler.onError(errorMsg, errorResult);
				}				
			});			
		}

		// here we execute everything related to billing
		void checkConnection(final ReadyHandler readyHandler) {			
			if (readyHandler != null)
				mConnectionHandlers.add(readyHandler);
			if (mInConnection)
				return;
			mInConnection = true;
			mBillingClient.startConnection(new BillingClientStateListener() {				
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					mInConnection = false;
					int responseCode = billingResult.getResponseCode();
					if (responseCode == BillingClient.BillingResponseCode.OK) {
						while (mConnectionHandlers.size() > 0) {
							ReadyHandler readyHandler = mConnectionHandlers.get(0);
							mConnectionHandlers.remove(0);
							// Each handler is posted to the UI thread rather than called inline,
							// so ready() always runs there.
							ReadyHandler.executeReady(readyHandler);
						}
					}
					else {						
						String errorMsg = g.T(R.string.billing_connection_error, String.valueOf(responseCode));
						// Only the handler passed to the call that started the connection can
						// suppress the error. Handlers queued by other calls stay in the list
						// after a failure and run after the next successful connection.
						if (readyHandler instanceof ReadyHandlerEx && ((ReadyHandlerEx)readyHandler).onError(errorMsg, responseCode))
							return;
						handleError(errorMsg, responseCode);
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					// Connection is restarted on the next request to
					// Google Play by calling the startConnection() method.
				}
			});			
		}

		// This is the listener that is called during purchase. Here we
		// handle the result of a purchase operation.
	    // Note: this listener is not called during queryPurchases() method.
	    @Override
		public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
			int responseCode = billingResult.getResponseCode();
			if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : purchases) {
					// handlePurchase also returns false for other products and for purchases not
					// yet in the PURCHASED state. Any such entry stops the loop and is reported
					// the same way.
					if (!handlePurchase(purchase)) {
						// verification error
						handleError(g.T(R.string.billing_error, "Verification failed."), 6);
						return;
					}
				}
			} 
			// user canceled purchase
	        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
	            // nothing to report
	        }
			// other errors
			else
				handleError(g.T(R.string.billing_error, String.valueOf(responseCode)), responseCode);
		}

		// returns true if handled
		private boolean handlePurchase(final Purchase purchase) {
			List<String> skus = purchase.getProducts();

			// Only the first product ID of the purchase is compared.
			if (skus.isEmpty() || !skus.get(0).equals(PREMIUM_ID))
				// this is not our sku
				return false;
			
			int purchaseState = purchase.getPurchaseState(); 		    
		    if (purchaseState != Purchase.PurchaseState.PURCHASED)
		    	// purchase is not completed
		    	return false;
			
		    if (!handlePurchaseInternal(purchase.getOriginalJson(), purchase.getSignature()))
		    	// verification error
		    	return false;
		    
		    // we should always acknowledge purchase
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams = 
						AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();		
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
						int responseCode = billingResult.getResponseCode();
						if (responseCode != BillingClient.BillingResponseCode.OK)
							handleError(g.T(R.string.billing_error, responseCode + " (ack)"), responseCode);			        
					}
				});
			}
			
			return true;
		}

		// returns true if success
		private boolean handlePurchaseInternal(final String orgJson, final String signature) {			
		    // verify signature
		    if (!isValidPurchase(orgJson, signature))
		        return false;
		    
			// Flag 0 is Base64 DEFAULT. getPremiumData reverses this encoding with the same
			// default charset.
			String purchaseDataEnc = Base64.encodeToString(orgJson.getBytes(), 0);

			SharedPreferences.Editor editor = g.prefs.edit();			
			editor.putString("premiumData", purchaseDataEnc);
			editor.putString("premiumSignature", signature);
			editor.apply();

			g.setPremium(true);
			// PurchaseActivity, if open, finishes on this event.
			g.bus.post(new PurchaseComplete());
			
			return true;
		}
		
		public void cancelPremium(boolean consume) {		
			if (consume) {				
				// If no purchase is cached or it has no token, the token stays empty and nothing
				// is consumed, but the local premium state is still cleared.
				String purchaseToken = "";
				try {
					purchaseToken = new JSONObject(getPremiumData()).getString("purchaseToken");
				}
				catch (JSONException ignored) {
				}
				if (!purchaseToken.isEmpty()) {
					ConsumeParams params = ConsumeParams.newBuilder()
							.setPurchaseToken(purchaseToken).build();
					mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(
								@NonNull BillingResult billingResult, String purchaseToken) {
						}} );
				}
			}
	        
	        // action is not in the above callback because of it is not guaranteed to be called
	        SharedPreferences.Editor editor = g.prefs.edit();			
			editor.remove("premiumData");
			editor.remove("premiumSignature");
			editor.apply();

			g.setPremium(false);
		}
		
		void getProductDetails(final ProductDetailsResponseListener listener) {
			checkConnection(new ReadyHandler() {
				@Override
				public void ready() {				
					List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
					productList.add(QueryProductDetailsParams.Product.newBuilder()
							.setProductId(PREMIUM_ID)
							.setProductType(BillingClient.ProductType.INAPP)
							.build());
				    QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
				    params.setProductList(productList);				    
				    mBillingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(@NonNull BillingResult billingResult, 
															 @NonNull List<ProductDetails> list) {
							int responseCode = billingResult.getResponseCode();
							if (responseCode == BillingClient.BillingResponseCode.OK) {
								// A null listener is allowed. The result is delivered on the UI
								// thread.
								if (listener != null)
									g.uiThreadHandler.post(new Runnable() {
										@Override
										public void run() {
											listener.onProductDetailsResponse(billingResult, list);
										}										
									});
							} else {													
								handleError(g.T(R.string.billing_connection_error, String.valueOf(responseCode)), responseCode);
							}
						}});
				}				
			});
		}
		
		void purchase(Activity activity, ProductDetails productDetails) {
			List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
			productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails)
					.build());		    
		    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				    .setProductDetailsParamsList(productDetailsParamsList)
				    .build();		    
		    mBillingClient.launchBillingFlow(activity, billingFlowParams);
		}
		
		// we assume that BillingClient is successfully connected
		// after execution readyHandler will be notified
		private void handlePurchasesHistoryCache(final ReadyHandler readyHandler) {
			// don't need to check connection here
			mBillingClient.queryPurchasesAsync(
					QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP).build(), 
					new PurchasesResponseListener() {
				
				@Override
				public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, 
						@NonNull List<Purchase> purchases) {	
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						boolean ownR = false;
				        // verify signature for all purchases
				        for (Purchase purchase : purchases) {
				            if (!handlePurchase(purchase))
				            	continue;
				            ownR = true;
				            break;
				        }
				        if (!ownR && g.isPremium())
					    	// we don't have premium purchase,
					    	// so we should cancel premium condition
					   		cancelPremium(false);
					}
					
					if (readyHandler != null)
						ReadyHandler.executeReady(readyHandler);
				}});
		}
		
	    // checks for currently purchased products; so we will have 
	    // premium condition instantly on each start
	    // if silent, connection errors are not shown
		// if readyHandler is provided - it will be executed when everything is done
	    void checkPurchasesHistoryCache(final ReadyHandler readyHandler, final boolean silent) {
	        // are we not connected to the network?
	        if (silent && !g.isNetworkAvailable())
	        	return;

	        // do not auto-show error if it is "BILLING_UNAVAILABLE"
	        if (silent && mLastError == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
	            return;
	        	            
			checkConnection(new ReadyHandlerEx() {
				@Override
				public boolean onError(String errorMsg, int errorResult) {
					// don't show error in silent mode
					return silent;
				}
				@Override
				public void ready() {
					handlePurchasesHistoryCache(readyHandler);
				}				
			});
	    }		
	}
	
	// Decodes the public key used to check that response is really purchase.
	static private PublicKey getPubKey() {
		PublicKey result = null;
		
		try {			
			byte[] decodedKey = Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, 0);			
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");			
			result = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (Throwable ignored) {}
		// Null on any decoding failure. isValidPurchase then rejects every purchase.
		return result;
	}
	
	static private String getPremiumData() {
		String pd = g.prefs.getString("premiumData", "");
		return new String(Base64.decode(pd, 0));
	}
	
	private static boolean isRegistered() {		
		if (g.alwaysRegistered)
			return true;
					
		// unpack cached purchase data 
		String orgJson = PurchaseActivity.getPremiumData();
		String signature = g.prefs.getString("premiumSignature", "");
		
		if (!isValidPurchase(orgJson, signature))			
			return false;
		
		return true;
	}
	
	// orderId is not checked, only the signature
	private static boolean isValidPurchase(final String origJson, final String signature) {
	    if (origJson.isEmpty() || signature.isEmpty())
	        return false;
	    
		// here we check signature    
		PublicKey key = getPubKey();
		if (key == null)
		    return false;
		    
		if (!PurchaseActivity.verifySignature(key, origJson, signature))
		    return false;
		
		return true;
	}
	
	private static boolean verifySignature(final PublicKey key, final String signedData, final String signature) {
        boolean result = false;

        try {
                byte[] sig = Base64.decode(signature, 0);
                // The signature is checked over the exact bytes of the original JSON, so the
                // stored text must never be re-serialized before verification.
                Signature sigCheck = Signature.getInstance("SHA1withRSA");
                sigCheck.initVerify(key);
                sigCheck.update(signedData.getBytes());
                // Any failure, such as bad Base64 in the signature, leaves the result false.
                result = sigCheck.verify(sig);
        }
        catch (Throwable ignored) {}

        return result;
	}
		
}
