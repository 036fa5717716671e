/*
 * Runs a stack program one instruction at a time: the caller passes each code to execute and uses
 * the public fields operand and input as extra inputs and result and pending as outputs.
 * Instructions push constants or copies of the constructor arguments and register slots, do int
 * arithmetic, comparisons and byte narrowing, and read, write or allocate arrays. State passes
 * between instructions only through the shared stack pointer, the register slots and these public
 * fields. The effect of a code therefore depends on the codes run before it; for example, case 2
 * must set base before cases 3 and 6 read from it.
 */
package util.ddl.transport;

/**
 * A small stack machine. The int stack and the object stack share one stack
 * pointer; each call to {@link #execute(int)} runs a single instruction.
 * Slots 8 to 10 of the object stack hold the constructor arguments, while
 * slots 11 to 15 of both stacks serve as registers.
 */
public class StackMachine {

    /**
     * Sixteen slots hold both the working stack and the fixed slots 8 to 15. Pushes must keep
     * stackTop below 8, or they overwrite the constructor arguments and registers; index 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int STACK_SIZE = 16;

    public long longValue;
    /**
     * Input to two instructions: the number of slots case 2 pops, or the int that case 10 pushes.
     */
    public int operand;
    public float floatValue;
    /**
     * Output of the compare and test cases, set to 1 for true and 0 for false. Cases 6 and 93
     * instead copy a raw int into it.
     */
    public int result;
    public long longTemp;
    public double doubleValue;
    /**
     * Receives an object taken off the stack by case 3 or case 46.
     */
    public Object pending;
    public double doubleTemp;
    /**
     * Pushed by cases 4 and 99, so the caller sets it before running either of them.
     */
    public Object input;
    public float floatTemp;

    private final int[] intStack     = new int[STACK_SIZE];
    private final long[] longStack    = new long[STACK_SIZE];

    /**
     * Index of the next free slot in both stacks. A push writes at stackTop and then increments
     * it, so the top value sits at stackTop - 1.
     */
    private int stackTop;
    /**
     * Read cursor that case 2 sets and cases 3 and 6 advance, walking a popped block from its
     * lowest slot upward.
     */
    private int base;

    private final float[] floatStack   = new float[STACK_SIZE];
    private final Object[] objectStack  = new Object[STACK_SIZE];
    private final double[] doubleStack  = new double[STACK_SIZE];

    /**
     * Cases 7, 31 and 33 cast b2 to byte[], so it must be a byte array before they run or they
     * throw ClassCastException.
     */
    public StackMachine(Object b0, Object b1, Object b2) {
        objectStack[8] = b0;
        objectStack[9] = b1;
        objectStack[10] = b2;
        stackTop = 0;
        // Because base starts at -1, cases 3 and 6 index slot -1 and throw
        // ArrayIndexOutOfBoundsException unless case 2 has set base first.
        base = -1;
    }

    /**
     * Runs one instruction. Returns 0 when the instruction was handled,
     * otherwise the unknown instruction itself.
     */
    public int execute(int pc) {
        // Every case uses one index for both intStack and objectStack, so a slot holds either an
        // int or an object. When a case pops an object or turns it into an int, it sets that
        // object slot to null, which drops the stack's reference to it.
        switch (pc) {
            case 1:
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 2:
                // Pops operand slots at once and points base at the lowest of them. With stackTop
                // 5 and operand 2, stackTop and base both become 3, so cases 3 and 6 then read
                // slot 3 and then slot 4. The popped slots are not cleared, which lets cases 3 and
                // 6 still read them.
                stackTop = stackTop - operand;
                base = stackTop;
                return 0;
            case 3: {
                Object value = objectStack[base];
                // Clearing the slot as it is read stops the popped block from keeping the object
                // once it has moved to pending.
                objectStack[base++] = null;
                pending = value;
                return 0;
            }
            case 4:
                objectStack[stackTop++] = input;
                return 0;
            case 5:
                intStack[stackTop++] = 1;
                return 0;
            case 6:
                result = intStack[base++];
                return 0;
            case 7: {
                objectStack[stackTop++] = objectStack[10];
                // Pushing index 0 and popping it straight away leaves stackTop just above the
                // array. The next lines read element 0 of the byte array from slot 10 and store
                // it, sign-extended, as an int in the slot the array held. The net effect is one
                // int pushed.
                intStack[stackTop++] = 0;
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                return 0;
            }
            case 8:
                stackTop--;
                // Pops the top int into register 11 and pushes argument slot 8 in its place.
                intStack[11] = intStack[stackTop];
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 9:
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 10:
                intStack[stackTop++] = operand;
                return 0;
            case 11:
                stackTop--;
                intStack[12] = intStack[stackTop];
                return 0;
            case 12:
                stackTop--;
                // Logical not of the popped int: 0 gives 1, and any other value gives 0.
                result = intStack[stackTop] == 0 ? 1 : 0;
                return 0;
            case 13:
                intStack[stackTop++] = intStack[12];
                return 0;
            case 14: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Pops an object, clears its slot and sets result to 1 only when the object is
                // non-null.
                result = value != null ? 1 : 0;
                return 0;
            }
            case 15:
                // duplicate the top object
                objectStack[stackTop++] = objectStack[stackTop - 2];
                // After the duplicate, the int 0 and argument 8 are pushed. The stack ends object,
                // copy, 0, argument 8, which is the array, index, value layout that case 16 pops.
                intStack[stackTop++] = 0;
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 16: {
                // store into an object array: array, index, value
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }
            case 17:
                objectStack[stackTop++] = null;
                return 0;
            case 18:
                stackTop -= 2;
                // Pops two ints and compares them in push order, with the lower slot as the left
                // operand. Pushing 3 then 5 sets result to 1.
                result = intStack[stackTop] < intStack[stackTop + 1] ? 1 : 0;
                return 0;
            case 19:
                intStack[stackTop++] = 80;
                return 0;
            case 20:
                intStack[stackTop++] = 14;
                return 0;
            case 21:
                // Case 21 does nothing. It and case 22 leave the switch by break and reach the
                // shared return 0 after it.
                break;
            case 22:
                intStack[stackTop++] = 634;
                break;
            case 23:
                intStack[stackTop++] = 40;
                return 0;
            case 24:
                intStack[stackTop++] = 674;
                return 0;
            case 25:
                intStack[stackTop++] = 16;
                return 0;
            case 26:
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 27:
                objectStack[stackTop++] = objectStack[10];
                intStack[stackTop++] = 3;
                return 0;
            case 28:
                stackTop -= 2;
                // Same operand order as case 18, so pushing 5 then 3 sets result to 1.
                result = intStack[stackTop] > intStack[stackTop + 1] ? 1 : 0;
                return 0;
            case 29: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Moves the popped object into register 13 and clears its old slot.
                objectStack[13] = value;
                return 0;
            }
            case 30:
                objectStack[stackTop++] = objectStack[13];
                intStack[stackTop++] = 0;
                // Leaves object register 13, the int 0 and int register 12 in three new slots.
                intStack[stackTop++] = intStack[12];
                return 0;
            case 31: {
                objectStack[stackTop++] = objectStack[10];
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Replaces the pushed byte array with its length, then pushes 3. An array of 10
                // bytes leaves 10 and 3.
                intStack[stackTop - 1] = ((byte[]) array).length;
                intStack[stackTop++] = 3;
                return 0;
            }
            case 32:
                intStack[stackTop++] = 3;
                return 0;
            case 33: {
                objectStack[stackTop++] = objectStack[10];
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array).length;
                return 0;
            }
            case 34:
                stackTop--;
                // Subtracts the top int from the one below it: pushing 10 then 3 leaves 7.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 35:
                intStack[stackTop++] = intStack[11];
                return 0;
            case 36:
                intStack[stackTop++] = -96;
                return 0;
            case 37:
                stackTop -= 2;
                // Pops two ints and sets result to 1 only when they are equal.
                result = intStack[stackTop] == intStack[stackTop + 1] ? 1 : 0;
                return 0;
            case 38:
                intStack[stackTop++] = 690;
                return 0;
            case 39:
                intStack[stackTop++] = 19;
                return 0;
            case 40: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[13] = value;
                // Stores the popped object in register 13 and pushes it straight back, so the
                // object is both on the stack and in the register.
                objectStack[stackTop++] = objectStack[13];
                return 0;
            }
            case 41: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[14] = value;
                // Moves the popped object into register 14 and pushes argument 8 in its slot.
                objectStack[stackTop++] = objectStack[8];
                return 0;
            }
            case 42: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[15] = value;
                // Same pattern as case 40, using register 15.
                objectStack[stackTop++] = objectStack[15];
                return 0;
            }
            case 43:
                objectStack[stackTop++] = objectStack[15];
                return 0;
            case 44:
                objectStack[stackTop++] = objectStack[14];
                return 0;
            case 45:
                // duplicate the top object
                objectStack[stackTop++] = objectStack[stackTop - 2];
                return 0;
            case 46: {
                Object value = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Unlike case 3, moves the top object to pending without lowering stackTop, so the
                // slot stays counted but now holds null.
                pending = value;
                return 0;
            }
            case 47: {
                // swap the top two objects, then drop the top one
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                Object below = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = below;
                objectStack[stackTop - 2] = top;
                // Net effect: the object just below the top is removed and the top moves down into
                // its slot, so A, B becomes B.
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 48:
                stackTop--;
                // Drops the top slot and clears its object.
                objectStack[stackTop] = null;
                return 0;
            case 49: {
                // copy the top object below the second one, then swap the top two
                stackTop++;
                Object top = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = top;
                Object second = objectStack[stackTop - 3];
                objectStack[stackTop - 3] = null;
                objectStack[stackTop - 2] = second;
                objectStack[stackTop - 3] = top;
                // Traced with S below T on top: the first half gives T, S, T, and this swap gives
                // T, T, S, one slot deeper than before.
                Object upper = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                Object lower = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = lower;
                objectStack[stackTop - 2] = upper;
                return 0;
            }
            case 50:
                intStack[stackTop++] = 0;
                return 0;
            case 51: {
                // Expects an array, then an object value, then an int index on top. This step
                // moves the value up a slot and the index down a slot so the store below sees
                // array, index, value. With array X, value V and index 2, X[2] becomes V and all
                // three slots are popped.
                Object moved = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = moved;
                intStack[stackTop - 2] = intStack[stackTop - 1];
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] array = (Object[]) target;
                int index = intStack[stackTop + 1];
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                array[index] = value;
                return 0;
            }
            case 52:
                intStack[stackTop++] = 0;
                // Pushing 0 and narrowing it to a byte always leaves 0.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 53:
                intStack[stackTop++] = 23;
                return 0;
            case 54: {
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                return 0;
            }
            case 55:
                // Narrows the top int to a signed byte in place: 200 becomes -56, and 100 stays
                // 100.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 56:
                // duplicate the top int
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 57:
                intStack[stackTop++] = 1;
                stackTop--;
                // Masks the top int with 1 and narrows it, leaving 1 for odd values and 0 for even
                // ones; -3 gives 1.
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 58:
                // Java evaluates the index stackTop++ before the right-hand side, so stackTop - 2
                // there names the old top and the top object is duplicated. The int 0 is then
                // pushed above the copy.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                intStack[stackTop++] = 0;
                return 0;
            case 59: {
                // copy the top object below the third one
                stackTop++;
                // With A, B, C on the stack and C on top, these moves give C, A, B, C.
                Object top = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                objectStack[stackTop - 1] = top;
                Object second = objectStack[stackTop - 3];
                objectStack[stackTop - 3] = null;
                objectStack[stackTop - 2] = second;
                Object third = objectStack[stackTop - 4];
                objectStack[stackTop - 4] = null;
                objectStack[stackTop - 3] = third;
                objectStack[stackTop - 4] = top;
                return 0;
            }
            case 60:
                stackTop--;
                // Pops an int and sets result to 1 when it is non-zero.
                result = intStack[stackTop] != 0 ? 1 : 0;
                return 0;
            case 61:
                objectStack[stackTop++] = objectStack[8];
                // Pushes argument 8 twice.
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 62:
                intStack[stackTop++] = 709;
                return 0;
            case 63:
                intStack[stackTop++] = 51;
                return 0;
            case 64:
                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[10];
                // Pushes arguments 9 and 10 followed by the int 3.
                intStack[stackTop++] = 3;
                return 0;
            case 65:
                intStack[stackTop++] = 760;
                return 0;
            case 66:
                intStack[stackTop++] = 25;
                return 0;
            case 67:
                objectStack[stackTop++] = objectStack[13];
                return 0;
            case 68:
                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 69: {
                // Turns the top byte array into its length and adds it to the int below: 4 under
                // an array of 6 bytes leaves 10.
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) array).length;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            }
            case 70:
                stackTop--;
                // Subtracts the top int from the one below, pops the difference into register 13
                // and pushes 3. Starting from 9 and 2, register 13 gets 7 and 3 is left on the
                // stack.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                stackTop--;
                intStack[13] = intStack[stackTop];
                intStack[stackTop++] = 3;
                return 0;
            case 71: {
                // The top int becomes the length of a new zero-filled byte array, which then moves
                // to register 14. A negative length throws NegativeArraySizeException.
                objectStack[stackTop - 1] = new byte[intStack[stackTop - 1]];
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                objectStack[14] = value;
                return 0;
            }
            case 72:
                objectStack[stackTop++] = objectStack[14];
                intStack[stackTop++] = 0;
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 73: {
                // Expects a target byte array, an index and a source byte array on top, the layout
                // case 72 leaves. The source is replaced by its element 0, that byte is written
                // into the target at the index, and all three slots are popped.
                intStack[stackTop++] = 0;
                stackTop--;
                Object source = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) source)[intStack[stackTop]];
                // store into a byte array: array, index, value
                stackTop -= 3;
                Object target = objectStack[stackTop];
                objectStack[stackTop] = null;
                ((byte[]) target)[intStack[stackTop + 1]] = (byte) intStack[stackTop + 2];
                return 0;
            }
            case 74:
                intStack[stackTop++] = intStack[13];
                return 0;
            case 75:
                objectStack[stackTop++] = objectStack[14];
                intStack[stackTop++] = 1;
                return 0;
            case 76:
                intStack[stackTop++] = 2;
                return 0;
            case 77:
                intStack[stackTop++] = 2;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 78:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 79:
                stackTop--;
                // Java's remainder takes the sign of the left operand, so -7 and 2 leave -1; a
                // divisor of 0 throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 80:
                intStack[stackTop++] = 71;
                return 0;
            case 81:
                stackTop--;
                // Adds the top two ints. Overflow wraps, so Integer.MAX_VALUE plus 1 gives
                // Integer.MIN_VALUE.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 82:
                intStack[stackTop++] = intStack[stackTop - 2];
                // Duplicates the top int and pushes 128 above it.
                intStack[stackTop++] = 128;
                return 0;
            case 83:
                intStack[stackTop++] = 2;
                stackTop--;
                // Replaces the top int with its remainder modulo 2.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 84: {
                intStack[stackTop++] = 0;
                stackTop--;
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Replaces the byte array on top with its element 0 as an int.
                intStack[stackTop - 1] = ((byte[]) array)[intStack[stackTop]];
                return 0;
            }
            case 85:
                stackTop--;
                // Pops the top int into register 11.
                intStack[11] = intStack[stackTop];
                return 0;
            case 86:
                objectStack[stackTop++] = objectStack[10];
                intStack[stackTop++] = 1;
                return 0;
            case 87:
                stackTop--;
                intStack[12] = intStack[stackTop];
                // Stores the popped int in register 12 and pushes it back, so both places hold the
                // same value.
                intStack[stackTop++] = intStack[12];
                return 0;
            case 88:
                intStack[stackTop++] = 5;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 89:
                // Keeps the top int and pushes its remainder modulo 128 above it: 300 leaves 300
                // and 44, and -3 leaves -3 and -3.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 90:
                intStack[stackTop++] = 109;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 91:
                intStack[stackTop++] = 5;
                return 0;
            case 92:
                intStack[stackTop++] = 3;
                stackTop--;
                // Shifting left by 3 multiplies by 8, so 5 becomes 40. That slot is then popped
                // and its object cleared.
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 93:
                stackTop--;
                // Pops the top int into result unchanged.
                result = intStack[stackTop];
                return 0;
            case 94:
                intStack[stackTop++] = 64;
                return 0;
            case 95:
                intStack[stackTop++] = 72;
                return 0;
            case 96:
                intStack[stackTop++] = 43;
                return 0;
            case 97:
                intStack[stackTop++] = 89;
                return 0;
            case 98:
                intStack[stackTop++] = 42;
                return 0;
            case 99:
                // clear the object stack, then push the input
                for (int slot = stackTop - 1; slot >= 0; slot--) {
                    objectStack[slot] = null;
                }
                stackTop = 0;
                objectStack[stackTop++] = input;
                return 0;
            case 100: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Pops the top object into register 11, then pushes argument 9 and the int -79.
                objectStack[11] = value;
                objectStack[stackTop++] = objectStack[9];
                intStack[stackTop++] = -79;
                return 0;
            }
            case 101:
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 102:
                intStack[stackTop++] = 43;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 103: {
                stackTop--;
                Object value = objectStack[stackTop];
                objectStack[stackTop] = null;
                // Same as case 100 except that the pushed int is 40.
                objectStack[11] = value;
                objectStack[stackTop++] = objectStack[9];
                intStack[stackTop++] = 40;
                return 0;
            }
            case 104:
                // Pushes argument 8 and then argument 10.
                objectStack[stackTop++] = objectStack[8];
                objectStack[stackTop++] = objectStack[10];
                return 0;
            default:
                // Unhandled codes come back unchanged, so a non-zero return marks an unknown
                // instruction. Code 0 also falls here and returns 0, the same as a handled
                // instruction.
                return pc;
        }
        return 0;
    }
}
