/*
 * Creates one ISignupService on the first call and caches it. The class to instantiate is named by
 * the signup_service string resource.
 */
package com.calvolia.foundation.factory;

import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.ISignupService;
import com.calvolia.foundation.R;

public class HWSignupServiceFactory {
  private static ISignupService service;

  public static ISignupService factory() {
    if (service == null) {
      service = (ISignupService) FNObjectUtil.objectForClass(FNStringUtil.getStringForID(R.string.signup_service));
    }
    return service;
  }
}
