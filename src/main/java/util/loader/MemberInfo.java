/*
 * Immutable holder of a class name, member name, signature and int modifiers, set once in the
 * constructor. Each getter also rewrites a shared static counter, so the counter values depend on
 * the order of getter calls across all instances.
 */
package util.loader;

public class MemberInfo {
    public static final int MODIFIER_NON_STATIC = 0;
    public static final int MODIFIER_STATIC = 1;
    // Opaque branch counters
    private static int flowCounter = 0;
    private static int flowState = 1;
    private final int modifiers;
    private final String signature;
    private final String className;
    private final String memberName;

    public MemberInfo(String className, String memberName, String signature, int modifiers) {
        this.className = className;
        this.memberName = memberName;
        this.signature = signature;
        this.modifiers = modifiers;
    }

    public String getCn() {
        int current = flowCounter;
        // The bit expressions reduce to next = 2*(current|75) - current. With flowCounter at 0
        // this gives 150, which is stored as 22.
        int doubled = ((current ^ 75) | (current & 75)) << 1;
        int negated = -((current & 75) | (current & ~75));
        int next = (doubled & negated) + (negated | doubled);
        flowState = next % 128;
        if (next % 2 == 0) {

        }
        return this.className;
    }

    public String getMn() {
        int state = flowState;
        int masked = state & 13;
        // This sum equals state + 13, and next below equals current + 2*(current&47). From
        // flowState 1 the two counters become 14 and 42.
        flowCounter = (masked + ((state ^ 13) | masked)) % 128;
        String memberName = this.memberName;
        int current = flowCounter;
        int next = ((current & ~47) | (current & 47)) + ((current & 47) << 1);
        flowState = next % 128;
        if (next % 2 == 0) {

        }
        return memberName;
    }

    public int getMr() {
        int state = flowState;
        // Equivalent to state + 63, so flowState 1 gives flowCounter 64.
        int next = (state ^ 64) + ((state & 64) << 1) - 1;
        flowCounter = next % 128;
        return this.modifiers;
    }

    public String getMs() {
        // Java's % keeps the sign, so with flowCounter 0 next is -112 and flowState becomes -112.
        int next = -2 - (flowCounter + 110);
        flowState = next % 128;
        if (next % 2 == 0) {

        }
        String signature = this.signature;
        int current = flowCounter;
        int low = current & 29;
        int common = (current | 29) & low;
        int doubled = -(-(low << 1));
        int result = ((common | doubled) << 1) - (common ^ doubled);
        flowState = result % 128;
        return signature;
    }
}
