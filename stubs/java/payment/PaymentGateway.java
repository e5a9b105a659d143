package payment;

/**
 * Stand-in for the online payment gateway (a host the school's payment page hands the payment
 * to). No payment is made here: it answers unpaid unless a test sets {@link #paid}.
 */
public final class PaymentGateway {

    /** Set by a test to let the gateway report the payment as made. */
    public static volatile boolean paid = false;

    private PaymentGateway() {
    }

    /** Whether the payment opened at this page went through. */
    public static boolean isPaid(String paymentUrl) {
        return paid && paymentUrl != null;
    }
}
