/*
 * Gives callers the current instant and time zone through the abstract Clock type instead of
 * reading system time directly. create returns the nested SystemClock, which turns
 * System.currentTimeMillis into a threetenbp Instant in now and returns the zone fixed at
 * construction from getZone.
 */
package app.clock;

import java.io.Serializable;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

public abstract class Clock {


    protected Clock() {
    }

    /**
     * The default clock reads wall time through System.currentTimeMillis and uses the default
     * ZoneId.
     */
    public static Clock create() {
        return new SystemClock(ZoneId.systemDefault());
    }


    public abstract ZoneId getZone();


    public abstract Instant now();


    /**
     * Equality and hash code depend only on the held zone, so two system clocks for the same zone
     * compare equal.
     */
    static final class SystemClock extends Clock implements Serializable {
        private final ZoneId ticker;

        SystemClock(ZoneId ticker) {
            this.ticker = ticker;
        }

        @Override
        public ZoneId getZone() {
            return ticker;
        }

        @Override
        public Instant now() {
            // The Instant has millisecond precision, so the nanoseconds below a millisecond are
            // always zero.
            return Instant.ofEpochMilli(millis());
        }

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
