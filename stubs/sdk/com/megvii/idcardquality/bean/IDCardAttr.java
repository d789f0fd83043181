/* Stand-in for Face++ ID-card quality (com.megvii.idcardquality): which side of the ID card is being assessed. */
package com.megvii.idcardquality.bean;

public class IDCardAttr {
    public enum IDCardSide {
        IDCARD_SIDE_FRONT,
        IDCARD_SIDE_BACK
    }
}
