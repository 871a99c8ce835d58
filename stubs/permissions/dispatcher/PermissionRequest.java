// Stand-in for PermissionsDispatcher 2.x (package permissions.dispatcher), written for this project
// with only the members the project calls.
package permissions.dispatcher;

/**
 * Handed to a rationale method: proceed() asks for the permissions again, cancel() gives up.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
