package app.clock;

import java.io.Serializable;

public abstract class Clock {


    protected Clock() {
    }

    /**
     * The default clock reads wall time through System.currentTimeMillis and uses the default
     * Ticker.
     */
    public static Clock create() {
        return new SystemClock(Ticker.getDefault());
    }


    public abstract Ticker getTicker();


    public abstract TimeInstant now();


    /**
     * Two SystemClocks are equal when their tickers are equal, and the hash depends only on the
     * ticker.
     */
    static final class SystemClock extends Clock implements Serializable {
        private final Ticker ticker;

        SystemClock(Ticker ticker) {
            this.ticker = ticker;
        }

        @Override
        public Ticker getTicker() {
            return ticker;
        }

        @Override
        public TimeInstant now() {
            return TimeInstant.fromMillis(millis());
        }

        /**
         * Epoch milliseconds from wall time. The value can jump backwards or forwards if the
         * system time is changed.
         */
        public long millis() {
            return System.currentTimeMillis();
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof SystemClock) {
                SystemClock that = (SystemClock) object;
                return ticker.equals(that.ticker);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return ticker.hashCode() + 1;
        }

        @Override
        public String toString() {
            return "SystemClock[" + ticker + "]";
        }

    }
}
