package sms.captcha.event;

/**
 * EventBus event carrying an SMS captcha read from an incoming message; the payment SMS pages
 * fill their captcha field from it.
 */
public class SmsCaptchaEvent {
    private final String captchaCode;

    /**
     * There is no check here, so a null captcha reaches subscribers unchanged.
     */
    public SmsCaptchaEvent(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }
}
