package apimanager;

/** Identifies one API among the manager's clients. */
public final class ApiKey {
}
