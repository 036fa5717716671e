/*
 * Has no members besides a private constructor, so it can never be instantiated and serves only as
 * a class reference.
 */
package util.ddl.transport;

// Marker class: IntegrityChecker includes it in the set of classes it checks.
final class CheckedComponent {

    private CheckedComponent() {
    }
}
