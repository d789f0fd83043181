/*
 * Holds the cached trade number and task id for the phone and Zhima certifications; either section
 * is null when absent.
 */
package com.cynero.kskd.module.certification.step.creditcertification

import java.io.Serializable

class CertificationCacheBean : Serializable {

    var phone_data: PhoneCache? = null
    var zhima_data: ZhimaCache? = null


    class PhoneCache : Serializable {

        var trade_no = ""
        var phone_task_id = ""
    }

    class ZhimaCache : Serializable {

        var trade_no = ""
        var zhima_task_id = ""
    }
}
