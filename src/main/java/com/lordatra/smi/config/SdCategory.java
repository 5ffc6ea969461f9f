package com.lordatra.smi.config;

/**
 * Limit categories and the status code each one is reported under. A reached daily limit is
 * reported as DAILY (user) or DAILY_PROMO (promotion); weekly, monthly and total limits as FUP
 * (user) or FUP_PROMO (promotion).
 */
public enum SdCategory {
    DAILY(10),
    DAILY_PROMO(11),
    FUP(12),
    FUP_PROMO(13),
    USER_DAILY(10),
    PROMOTION_DAILY(11),
    USER_WEEKLY(12),
    USER_MONTHLY(12),
    USER_TOTAL(12),
    PROMOTION_WEEKLY(13),
    PROMOTION_MONTHLY(13),
    PROMOTION_TOTAL(13);

    private final int code;

    SdCategory(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
