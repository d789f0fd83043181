/*
 * Copies the intent extras "changeBankCard" and "bankCardInfo" into the fromSource and cardInfo
 * fields of the target activity when ARouter injects it.
 */
package com.cynero.kskd.module.mine.bankcard;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BankCardChangeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast assumes ARouter passes a BankCardChangeActivity, and getStringExtra returns null
    // for a key the intent lacks.
    BankCardChangeActivity substitute = (BankCardChangeActivity)target;
    substitute.fromSource = substitute.getIntent().getStringExtra("changeBankCard");
    substitute.cardInfo = substitute.getIntent().getStringExtra("bankCardInfo");
  }
}
