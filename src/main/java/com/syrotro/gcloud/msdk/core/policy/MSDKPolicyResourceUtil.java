package com.syrotro.gcloud.msdk.core.policy;

import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

/**
 * Resource ids by name in the app's package: the same lookups as the popup module's ResUtils.
 */
public class MSDKPolicyResourceUtil extends ResUtils {
}
