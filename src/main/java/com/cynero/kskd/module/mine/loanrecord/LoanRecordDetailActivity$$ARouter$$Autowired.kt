/*
 * Copies the record summary id from the launch intent into LoanRecordDetailActivity when
 * ARouter.inject is called on it.
 */
package com.cynero.kskd.module.mine.loanrecord

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "<Activity>$$ARouter$$Autowired"
class `LoanRecordDetailActivity$$ARouter$$Autowired` : ISyringe{
    private var serializationService:SerializationService?=null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        var substitute: LoanRecordDetailActivity = target as LoanRecordDetailActivity
        // getIntExtra returns its second argument when "record_summary_id" is absent, so the field
        // keeps its current value, -1 by default.
        substitute.summaryId = substitute.getIntent().getIntExtra("record_summary_id", substitute.summaryId)
    }

}
