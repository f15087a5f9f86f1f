/*
 * Obtains the device OAID through the Mdid SDK and keeps it in a static field for later reads.
 * Callers must first enable the feature with setOpenOaid(true), then call init, which sets the
 * flag that initMdidSdk checks. Only then does initMdidSdk proceed, and it also requires the user
 * to have accepted the privacy policy. The identifier arrives in the IIdentifierListener callback,
 * is filtered by isValidOAID, and is read through getOaid.
 */
package com.zeus.core.impl.common.collect.device.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public class ZeusOaid {

    private static final String TAG = ZeusOaid.class.getName();

	/**
	 * Master switch set through setOpenOaid; both init methods return early while it is false.
	 */
	private static boolean sIsOpen;
	/**
	 * Set before InitSdk is called, so the Mdid SDK is asked at most once per process, even if
	 * that call returns an error code or throws.
	 */
	private static boolean sInit;
	/**
	 * Holds the last OAID that passed isValidOAID; a rejected value from a later callback leaves
	 * the previous one in place.
	 */
	private static String mOaid;
    private static boolean sJLibraryInit;

    /**
     * Only sets sJLibraryInit, and only while the switch is on; the context argument is not used.
     */
    public static void init(Context context) {
        if (!sIsOpen) {
            LogUtils.w(TAG, "[MAS SDK JLibrary.InitEntry failed] isOpen=false");
            return;
        }

        try {
            sJLibraryInit = true;
            LogUtils.i(TAG, "[MAS SDK JLibrary.InitEntry finish] ");
        } catch (Exception e) {
            LogUtils.w(TAG, "[MAS SDK JLibrary.InitEntry exception] " + e.getMessage());
        } catch (Throwable e) {
            LogUtils.w(TAG, "[MAS SDK JLibrary.InitEntry error] " + e.getMessage());
        }
    }

    public static void initMdidSdk(Context context) {
		if (!sIsOpen) {
			LogUtils.w(TAG, "[MdidSdk init failed] isOpen=false");
			return;
		}

        if (!sJLibraryInit) {
            LogUtils.w(TAG, "[MdidSdk init failed] JLibrary init failed.");
            return;
        }

		if (!ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            LogUtils.w(TAG, "[MdidSdk init failed] PrivacyPolicy is false");
            return;
        }

		if (!sInit) {
			try {
				sInit = true;
                int result = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        LogUtils.d(TAG, "[MdidSdk OnSupport] isSupport=" + isSupport);
                        try {
                            if (idSupplier == null || idSupplier.getOAID() == null) {
                                LogUtils.w(TAG, "[MdidSdk OnSupport failed] idSupplier or oaid is null.");
                            } else {
                                // The log line below prints mOaid, so when a new value is rejected
                                // it shows the value kept from before, which is null at first.
                                if (ZeusOaid.isValidOAID(idSupplier.getOAID())) {
                                    mOaid = idSupplier.getOAID();
                                }
                                LogUtils.d(TAG, "[MdidSdk OnSupport success] oaid=" + mOaid);
                            }
                        } catch (Exception e) {
                            LogUtils.w(TAG, "[MdidSdk OnSupport exception] " + e.getMessage());
                        }
                    }
                });
                LogUtils.d(TAG, "[MdidSdk init result] " + result);
                // These result codes are only logged; none of them changes any field, and sInit
                // stays true, so no second attempt is made.
                if (result == 1008612) {
                    LogUtils.w(TAG, "[MdidSdk init failed] device don't support.");
                } else if (result == 1008613) {
                    LogUtils.w(TAG, "[MdidSdk init failed] load supplierconfig.json file error.");
                } else if (result == 1008611) {
                    LogUtils.w(TAG, "[MdidSdk init failed] manufacturer don't support.");
                } else if (result == 1008614) {
                    LogUtils.w(TAG, "[MdidSdk init] result delay.");
                } else if (result == 1008615) {
                    LogUtils.w(TAG, "[MdidSdk init failed] call error.");
                }
            } catch (NoClassDefFoundError e) {
                LogUtils.w(TAG, "[MdidSdk init failed] Couldn't find msa sdk:" + e.getMessage());
            } catch (Exception e) {
                LogUtils.w(TAG, "[MdidSdk init exception] " + e.getMessage());
            } catch (Throwable e) {
                LogUtils.w(TAG, "[MdidSdk init error] " + e.getMessage());
            }
        }
    }

	// an oaid made of a single repeated character (ignoring separators) is treated as invalid
	private static boolean isValidOAID(String oaid) {
		// Separators '-', '_' and spaces are removed first, so "1111-1111" and "11111111" are both
		// one repeated character and return false. Any second distinct character, as in "a1aa",
		// returns true at the first mismatch.
		if (TextUtils.isEmpty(oaid) || oaid.equalsIgnoreCase("00000000000000000000000000000000") ||
				oaid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
			return false;
		} else {
			String stripped = oaid.replace("-", "").replace("_", "").replace(" ", "").trim();
			char first = stripped.charAt(0);
			for (int i = 1; i < stripped.length(); i++) {
				if (first != stripped.charAt(i)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Must be called with true before init and initMdidSdk; setting it to false later does not
	 * clear an OAID already stored.
	 */
	public static void setOpenOaid(boolean isOpen) {
		sIsOpen = isOpen;
	}

	public static boolean isOpenOaid() {
		return sIsOpen;
	}

	/**
	 * Returns null until the callback has delivered a valid OAID, which can only happen after
	 * initMdidSdk has passed all its checks.
	 */
	public static String getOaid() {
        return mOaid;
    }
}
