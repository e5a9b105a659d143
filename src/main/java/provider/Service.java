package provider;

/**
 * A service that a ServiceLocator resolves by its class.
 */
public interface Service {
}
