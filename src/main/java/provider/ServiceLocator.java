/*
 * Looks up a Service instance for the requested class.
 */
package provider;

public interface ServiceLocator {
  Service resolve(final Class<?> serviceClass);
}
