/*
 * Runs one opcode per execute call over parallel int and object arrays that share one stack index.
 * Callers seed locals through the constructors and the input and operand fields, then issue
 * opcodes in an order that leaves the stack in the shape each opcode expects. Results surface in
 * condition, accumulator and the stack. Opcode 7 must run before opcodes 8 and 11, which read
 * upward from the slot it records.
 */
package util.ddl.transport;

/**
 * Small stack interpreter. Each call to {@link #execute(int)} runs one opcode and
 * returns 0; an unknown opcode is returned unchanged. Object slots 10 to 21 and
 * int slots 16 and 17 also serve as local variables.
 */
public class StackInterpreter {
	/**
	 * Read only by opcode 5, which pushes it, and opcode 7, which uses it as a drop count.
	 */
	public int operand;
	/**
	 * Pushed by opcode 9, and by opcode 156 after it empties the stack.
	 */
	public Object input;
	/**
	 * Set by opcodes 2, 3, 8, 40 and 147; only 2, 3 and 147 limit it to 0 or 1.
	 */
	public   int condition;
	/**
	 * Receives the object taken by opcode 11 or 12.
	 */
	public   Object accumulator;
	
	public   long scratchLong;
	public   float scratchFloat;
	public   double scratchDouble;
	public   long auxLong;
	public   float auxFloat;
	public   double auxDouble;
	/**
	 * Index of the next free slot, shared by intStack and objectStack.
	 */
	private  int stackTop;
	/**
	 * Stays at -1 until opcode 7 sets it; opcode 8 or 11 run before that indexes slot -1 and
	 * throws.
	 */
	private  int readPointer;
	/**
	 * intStack and objectStack share the one index stackTop, so stack slot k holds either an int
	 * in intStack[k] or an object in objectStack[k], and only the opcode that wrote it knows
	 * which. Slots 10 to 21 double as locals, so a stack deeper than 10 entries writes over them.
	 */
	private final  int[] intStack = new int[22];
	private final  long[] longStack = new long[22];
	private final  float[] floatStack = new float[22];
	private final  double[] doubleStack = new double[22];
	private final  Object[] objectStack = new Object[22];
	

	
	public StackInterpreter () {
		stackTop = 0;
		readPointer = -1;
		
	}
	/**
	 * The argument goes to local 10, which opcodes 1, 39, 97 and 101 read.
	 */
	public StackInterpreter (Object first ) {
		stackTop = 0;
		readPointer = -1;
		objectStack[10] = first;
		
	}
	/**
	 * Arguments go to locals 10 and 11; opcode 137 pushes local 11.
	 */
	public StackInterpreter (Object first , Object second ) {
		stackTop = 0;
		readPointer = -1;
		objectStack[10] = first;
		objectStack[11] = second;
		
	}
	
	
	/**
	 * Runs one opcode against the shared stacks. Handled opcodes return 0 and unknown ones come
	 * back unchanged; 0 has no case, so execute(0) also returns 0. Opcodes assume the entries they
	 * pop are already there: an underflow throws ArrayIndexOutOfBoundsException, and a wrong or
	 * empty entry fails the byte[], int[] or Object[] casts with ClassCastException or
	 * NullPointerException.
	 */
	public  int execute(int opCode) {
		// Pushes never check stackTop, so a push with all 22 slots in use throws
		// ArrayIndexOutOfBoundsException. An int push leaves that slot's object untouched, so a
		// reference can linger there until an object opcode overwrites or nulls it.
		switch(opCode) {
				// Local 10 is not cleared, so the local and the stack share the object.
				case 1:
				objectStack[stackTop] = objectStack[10];
				stackTop+=1;
				return 0;
				
				// condition becomes 1 for a non-null object and 0 for null.
				case 2:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				if(value != null) condition = 1; else condition = 0;}
				return 0;
				
				// condition becomes 1 when the popped int is zero; opcode 147 is the inverse.
				case 3:
				stackTop-=1;
				if(intStack[stackTop] == 0) condition = 1; else condition = 0;
				return 0;
				
				// Replaces the byte[] on top with its length in the same slot; a null entry throws
				// NullPointerException.
				case 4:
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes).length;}
				return 0;
				
				case 5:
				intStack[stackTop] = operand;
				stackTop+=1;
				return 0;
				
				// Pushes a fixed int without touching objectStack; the other one-line constant
				// pushes below work the same way.
				case 6:
				intStack[stackTop] = 29;
				stackTop+=1;
				return 0;
				
				case 7:
				// Drops operand entries and points readPointer at the lowest of them, so opcodes 8
				// and 11 read them bottom-up. Example: stackTop 5 and operand 3 give stackTop 2
				// and reads of slots 2, 3 and 4. The dropped slots are not cleared, so they must
				// be read before the next push overwrites slot 2.
				stackTop = stackTop - operand;
				readPointer = stackTop;
				return 0;
				
				// Unlike the other tests, the value is copied raw and is not reduced to 0 or 1.
				case 8:
				condition = intStack[readPointer];
				readPointer+=1;
				return 0;
				
				// The field and the stack share the pushed object.
				case 9:
				objectStack[stackTop] = input;
				stackTop+=1;
				return 0;
				
				case 10:
				intStack[stackTop] = 40;
				stackTop+=1;
				return 0;
				
				// Nulls each object slot as it is read, so reading the same slot a second time
				// yields null.
				case 11:
				{Object value = objectStack[readPointer]; objectStack[readPointer] = null;
				readPointer+=1;
				accumulator = value;}
				return 0;
				
				// stackTop is left unchanged, so the top slot stays on the stack but now holds
				// null.
				case 12:
				{Object value = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				accumulator = value;}
				return 0;
				
				case 13:
				intStack[stackTop] = 69;
				stackTop+=1;
				return 0;
				
				case 14:
				intStack[stackTop] = 2;
				stackTop+=1;
				return 0;
				
				// Only the object half is copied: [a] becomes [a, a] with one shared reference,
				// and an int on top is not duplicated, which is what opcode 151 does.
				case 15:
				objectStack[stackTop] = objectStack[stackTop - 1];
				stackTop+=1;
				return 0;
				
				// The swap followed by a pop drops the entry under the top: [a, b] becomes [b].
				case 16:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				stackTop-=1;
				objectStack[stackTop] = null;
				return 0;
				
				// Pops and nulls the top object; the slot's int value remains in intStack but is
				// no longer on the stack.
				case 17:
				stackTop-=1;
				objectStack[stackTop] = null;
				return 0;
				
				case 18:
				intStack[stackTop] = 1;
				stackTop+=1;
				return 0;
				
				// The opcode 41 copy followed by a swap: [a, b] becomes [b, b, a].
				case 19:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				objectStack[stackTop] = top;
				stackTop+=1;
				Object below = objectStack[stackTop - 3]; objectStack[stackTop - 3] = null;
				objectStack[stackTop - 2] = below;
				objectStack[stackTop - 3] = top;}
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				return 0;
				
				// From [array, value], the pushed 0 is moved under the value, giving [array, 0,
				// value], and the store then writes array[0] = value.
				case 20:
				intStack[stackTop] = 0;
				stackTop+=1;
				{Object value = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = value;
				intStack[stackTop - 2] = intStack[stackTop - 1];}
				stackTop-=3;
				{Object target = objectStack[stackTop]; objectStack[stackTop] = null;
				Object[] array = (Object[]) target;
				int index = intStack[stackTop + 1];
				Object value = objectStack[stackTop + 2]; objectStack[stackTop + 2] = null;
				array[index] = value;}
				return 0;
				
				// The pushed index is popped at once; the byte[] on top is replaced by its element
				// at that index. Java bytes are signed, so a stored 0xF0 reads as -16, not 240,
				// and an array too short for the index throws ArrayIndexOutOfBoundsException.
				case 21:
				intStack[stackTop] = 71;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// Negation in place; Integer.MIN_VALUE negates to itself.
				case 22:
				intStack[stackTop - 1] = -intStack[stackTop - 1];
				return 0;
				
				// Keeps the low 8 bits with sign: 200 becomes -56 and 256 becomes 0.
				case 23:
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				case 24:
				intStack[stackTop] = 21;
				stackTop+=1;
				return 0;
				
				// Pops an int index and replaces the byte[] beneath it with the signed element at
				// that index.
				case 25:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// Negation comes before truncation, so -128 becomes 128 and truncates back to
				// -128.
				case 26:
				intStack[stackTop - 1] = -intStack[stackTop - 1];
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				// The short cast acts on the pushed 168, which already fits in a short, so 168 is
				// pushed; opcodes 54, 59, 74, 109, 118, 159 and 175 do the same with their
				// constants.
				case 27:
				intStack[stackTop] = 168;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Reads element 70, so the byte[] on top needs at least 71 elements.
				case 28:
				intStack[stackTop] = 70;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				case 29:
				intStack[stackTop] = 169;
				stackTop+=1;
				return 0;
				
				// Negates the byte without truncating, so a stored -128 gives 128; opcode 44
				// truncates.
				case 30:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = -intStack[stackTop - 1];
				return 0;
				
				case 31:
				intStack[stackTop] = 200;
				stackTop+=1;
				return 0;
				
				// Adds 1 with no truncation, so a stored 127 gives 128 and -1 gives 0.
				case 32:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop] = 1;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				return 0;
				
				// Keeps the low 16 bits with sign: 40000 becomes -25536.
				case 33:
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				case 34:
				intStack[stackTop] = 0;
				stackTop+=1;
				return 0;
				
				// Pops three entries: the Object[] in the lowest slot, the int index above it and
				// the value on top, then stores value at index. A bad index throws
				// ArrayIndexOutOfBoundsException and a value of the wrong runtime type throws
				// ArrayStoreException.
				case 35:
				stackTop-=3;
				{Object target = objectStack[stackTop]; objectStack[stackTop] = null;
				Object[] array = (Object[]) target;
				int index = intStack[stackTop + 1];
				Object value = objectStack[stackTop + 2]; objectStack[stackTop + 2] = null;
				array[index] = value;}
				return 0;
				
				// Swaps only the object halves of the top two slots: [a, b] becomes [b, a].
				case 36:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				return 0;
				
				// Inserts null under the top: [a] becomes [null, a].
				case 37:
				objectStack[stackTop] = null;
				stackTop+=1;
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				return 0;
				
				// Replaces local 11, the second constructor argument that opcode 137 pushes.
				case 38:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[11] = value;}
				return 0;
				
				// Reads element 0 of the byte[] in local 10; an empty array throws
				// ArrayIndexOutOfBoundsException and a null one NullPointerException.
				case 39:
				objectStack[stackTop] = objectStack[10];
				stackTop+=1;
				intStack[stackTop] = 0;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// The popped int goes into condition as is, so any non-zero value passes through,
				// not just 1.
				case 40:
				stackTop-=1;
				condition = intStack[stackTop];
				return 0;
				
				// Copies the top under the entry beneath it: [a, b] becomes [b, a, b].
				case 41:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				objectStack[stackTop] = top;
				stackTop+=1;
				Object below = objectStack[stackTop - 3]; objectStack[stackTop - 3] = null;
				objectStack[stackTop - 2] = below;
				objectStack[stackTop - 3] = top;}
				return 0;
				
				// Swaps the top two objects, then puts 0 under the new top: [a, b] becomes [b, 0,
				// a].
				case 42:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				intStack[stackTop] = 0;
				stackTop+=1;
				{Object value = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = value;
				intStack[stackTop - 2] = intStack[stackTop - 1];}
				return 0;
				
				case 43:
				intStack[stackTop] = 71;
				stackTop+=1;
				return 0;
				
				// Pops an index, then negates and truncates the byte read: a stored 5 gives -5.
				case 44:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = -intStack[stackTop - 1];
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				case 45:
				intStack[stackTop] = 41;
				stackTop+=1;
				return 0;
				
				// The byte cast acts on the value already on top and the short cast on the pushed
				// 204, so a top of 200 leaves [-56, 204]; opcodes 56, 67, 128 and 160 repeat this
				// with 427, 402, 280 and 267.
				case 46:
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 204;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// [a] becomes [a, a, 0]; once a value is pushed, opcode 35 stores it into a[0] and
				// leaves one copy of a.
				case 47:
				objectStack[stackTop] = objectStack[stackTop - 1];
				stackTop+=1;
				intStack[stackTop] = 0;
				stackTop+=1;
				return 0;
				
				// Moves the top into local 12, then pushes local 11 and that value: [x] becomes
				// [local11, x].
				case 48:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[12] = value;}
				objectStack[stackTop] = objectStack[11];
				stackTop+=1;
				objectStack[stackTop] = objectStack[12];
				stackTop+=1;
				return 0;
				
				// As opcode 19, then pushes int 0: [a, b] becomes [b, b, a, 0].
				case 49:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				objectStack[stackTop] = top;
				stackTop+=1;
				Object below = objectStack[stackTop - 3]; objectStack[stackTop - 3] = null;
				objectStack[stackTop - 2] = below;
				objectStack[stackTop - 3] = top;}
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				intStack[stackTop] = 0;
				stackTop+=1;
				return 0;
				
				// Same exchange without a push: from [array, value, index] it writes array[index]
				// = value.
				case 50:
				{Object value = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = value;
				intStack[stackTop - 2] = intStack[stackTop - 1];}
				stackTop-=3;
				{Object target = objectStack[stackTop]; objectStack[stackTop] = null;
				Object[] array = (Object[]) target;
				int index = intStack[stackTop + 1];
				Object value = objectStack[stackTop + 2]; objectStack[stackTop + 2] = null;
				array[index] = value;}
				return 0;
				
				// Reads element 71 and negates it without truncating, so -128 gives 128.
				case 51:
				intStack[stackTop] = 71;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = -intStack[stackTop - 1];
				return 0;
				
				// Reads element 70 as opcode 28 does, without the byte cast afterwards.
				case 52:
				intStack[stackTop] = 70;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// Reads element 89, so the byte[] needs at least 90 elements.
				case 53:
				intStack[stackTop] = 89;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				case 54:
				intStack[stackTop] = 280;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Index 376 needs a byte[] of at least 377 elements; opcode 115 reads the same
				// element.
				case 55:
				intStack[stackTop] = 376;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				case 56:
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 427;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Moves the top down two places: [c, a, b] becomes [b, c, a].
				case 57:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				objectStack[stackTop] = top;
				stackTop+=1;
				Object second = objectStack[stackTop - 3]; objectStack[stackTop - 3] = null;
				objectStack[stackTop - 2] = second;
				Object third = objectStack[stackTop - 4]; objectStack[stackTop - 4] = null;
				objectStack[stackTop - 3] = third;
				objectStack[stackTop - 4] = top;}
				stackTop-=1;
				objectStack[stackTop] = null;
				return 0;
				
				// Reads element 254; a shorter array throws ArrayIndexOutOfBoundsException.
				case 58:
				intStack[stackTop] = 254;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				case 59:
				intStack[stackTop] = 267;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Pops an index, replaces the byte[] with the byte found there and pushes 1 above
				// it: a stored 4 ends as [4, 1], ready for an add such as opcode 103.
				case 60:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop] = 1;
				stackTop+=1;
				return 0;
				
				// The sum is truncated to short, so 32767 + 1 gives -32768.
				case 61:
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// [a, b] becomes [b, a, null].
				case 62:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				objectStack[stackTop] = null;
				stackTop+=1;
				return 0;
				
				// Pops into local 13, which opcodes 64, 76 and 183 push back while keeping it.
				case 63:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[13] = value;}
				return 0;
				
				// Leaves local 13 with index 71 above it, the [byte[], index] shape that opcode 25
				// pops.
				case 64:
				objectStack[stackTop] = objectStack[13];
				stackTop+=1;
				intStack[stackTop] = 71;
				stackTop+=1;
				return 0;
				
				case 65:
				intStack[stackTop] = 9;
				stackTop+=1;
				return 0;
				
				// [a, b] becomes [b, a, 0], with the 0 on top, whereas opcode 42 puts it under a.
				case 66:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				intStack[stackTop] = 0;
				stackTop+=1;
				return 0;
				
				case 67:
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 402;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				case 68:
				intStack[stackTop] = 254;
				stackTop+=1;
				return 0;
				
				// Pops an index, reads and truncates the byte, then pushes 267 above it.
				case 69:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 267;
				stackTop+=1;
				return 0;
				
				case 70:
				intStack[stackTop] = 175;
				stackTop+=1;
				return 0;
				
				// Reads element 4, so the byte[] needs at least 5 elements.
				case 71:
				intStack[stackTop] = 4;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				// Reads element 318, so the byte[] needs at least 319 elements.
				case 72:
				intStack[stackTop] = 318;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				case 73:
				intStack[stackTop] = 42;
				stackTop+=1;
				return 0;
				
				case 74:
				intStack[stackTop] = 324;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Copies the top under the two entries beneath it: [c, a, b] becomes [b, c, a, b].
				case 75:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				objectStack[stackTop] = top;
				stackTop+=1;
				Object second = objectStack[stackTop - 3]; objectStack[stackTop - 3] = null;
				objectStack[stackTop - 2] = second;
				Object third = objectStack[stackTop - 4]; objectStack[stackTop - 4] = null;
				objectStack[stackTop - 3] = third;
				objectStack[stackTop - 4] = top;}
				return 0;
				
				case 76:
				objectStack[stackTop] = objectStack[13];
				stackTop+=1;
				return 0;
				
				// Truncates the top to a signed byte, then pushes 267: 300 gives [44, 267].
				case 77:
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 267;
				stackTop+=1;
				return 0;
				
				case 78:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				// Plain int addition with no short wrap: 32767 gives 32770.
				case 79:
				intStack[stackTop] = 3;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				return 0;
				
				// A pushed null makes a following opcode 2 set condition to 0.
				case 80:
				objectStack[stackTop] = null;
				stackTop+=1;
				return 0;
				
				// The top is copied into local 14 and left on the stack, since the pop and push
				// cancel out.
				case 81:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[14] = value;}
				objectStack[stackTop] = objectStack[14];
				stackTop+=1;
				return 0;
				
				// Reads element 105 of the byte[] on top.
				case 82:
				intStack[stackTop] = 105;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// Negates and truncates, then pushes 547: -128 stays -128 and 3 gives [-3, 547].
				case 83:
				intStack[stackTop - 1] = -intStack[stackTop - 1];
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 547;
				stackTop+=1;
				return 0;
				
				case 84:
				intStack[stackTop] = 177;
				stackTop+=1;
				return 0;
				
				case 85:
				intStack[stackTop] = 435;
				stackTop+=1;
				return 0;
				
				case 86:
				intStack[stackTop] = 366;
				stackTop+=1;
				return 0;
				
				case 87:
				intStack[stackTop] = 77;
				stackTop+=1;
				return 0;
				
				case 88:
				intStack[stackTop] = 70;
				stackTop+=1;
				return 0;
				
				case 89:
				intStack[stackTop] = 177;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				case 90:
				intStack[stackTop] = 12;
				stackTop+=1;
				return 0;
				
				case 91:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Pops into local 15, which opcode 110 pushes.
				case 92:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[15] = value;}
				return 0;
				
				case 93:
				intStack[stackTop] = 32;
				stackTop+=1;
				return 0;
				
				// Pops an int into int local 16, leaving that slot's object half in place.
				case 94:
				stackTop-=1;
				intStack[16] = intStack[stackTop];
				return 0;
				
				// Sets int local 17 to 1 with no net change in stack depth.
				case 95:
				intStack[stackTop] = 1;
				stackTop+=1;
				stackTop-=1;
				intStack[17] = intStack[stackTop];
				return 0;
				
				case 96:
				intStack[stackTop] = 1;
				stackTop+=1;
				return 0;
				
				// Leaves a byte[] with an int index above it, the shape opcode 25 pops.
				case 97:
				objectStack[stackTop] = objectStack[10];
				stackTop+=1;
				intStack[stackTop] = intStack[17];
				stackTop+=1;
				return 0;
				
				// Pushes int local 17, which opcode 95 sets to 1 and opcode 100 raises by 32.
				case 98:
				intStack[stackTop] = intStack[17];
				stackTop+=1;
				return 0;
				
				// Adds 32, the same step opcode 100 applies to local 17.
				case 99:
				intStack[stackTop] = 32;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				return 0;
				
				// Also advances int local 17 by 32, so 1 becomes 33.
				case 100:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[18] = value;}
				intStack[17] += 32;
				return 0;
				
				// [] becomes [1, local10], with the int under the object, the reverse of opcode
				// 97.
				case 101:
				intStack[stackTop] = 1;
				stackTop+=1;
				objectStack[stackTop] = objectStack[10];
				stackTop+=1;
				return 0;
				
				// Pushes int local 17 twice: [33, 33] after opcodes 95 and 100.
				case 102:
				intStack[stackTop] = intStack[17];
				stackTop+=1;
				intStack[stackTop] = intStack[17];
				stackTop+=1;
				return 0;
				
				// Int addition wraps on overflow: 2147483647 + 1 gives -2147483648.
				case 103:
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				return 0;
				
				// Pops into local 19; opcode 105 pushes it above local 18.
				case 104:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[19] = value;}
				return 0;
				
				// Pushes local 18 and then local 19, so local 19 ends on top.
				case 105:
				objectStack[stackTop] = objectStack[18];
				stackTop+=1;
				objectStack[stackTop] = objectStack[19];
				stackTop+=1;
				return 0;
				
				// As opcode 19, then pushes int 1.
				case 106:
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				objectStack[stackTop] = top;
				stackTop+=1;
				Object below = objectStack[stackTop - 3]; objectStack[stackTop - 3] = null;
				objectStack[stackTop - 2] = below;
				objectStack[stackTop - 3] = top;}
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				intStack[stackTop] = 1;
				stackTop+=1;
				return 0;
				
				// Swaps an object with the int above it across the two arrays, so [obj, i] becomes
				// [i, obj]. This relies on each slot being read as one kind only; the stale int
				// left in the upper slot is never read.
				case 107:
				{Object value = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = value;
				intStack[stackTop - 2] = intStack[stackTop - 1];}
				return 0;
				
				case 108:
				intStack[stackTop] = 376;
				stackTop+=1;
				return 0;
				
				case 109:
				intStack[stackTop] = 79;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Stores the top in local 20 and leaves it in place, then pushes local 15: [x]
				// becomes [x, local15].
				case 110:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[20] = value;}
				objectStack[stackTop] = objectStack[20];
				stackTop+=1;
				objectStack[stackTop] = objectStack[15];
				stackTop+=1;
				return 0;
				
				// Same as opcode 125 with 1: [obj] becomes [1, obj].
				case 111:
				intStack[stackTop] = 1;
				stackTop+=1;
				{Object value = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = value;
				intStack[stackTop - 2] = intStack[stackTop - 1];}
				return 0;
				
				// After the store, the opcode 19 rearrangement is applied to the two objects now
				// on top.
				case 112:
				stackTop-=3;
				{Object target = objectStack[stackTop]; objectStack[stackTop] = null;
				Object[] array = (Object[]) target;
				int index = intStack[stackTop + 1];
				Object value = objectStack[stackTop + 2]; objectStack[stackTop + 2] = null;
				array[index] = value;}
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				objectStack[stackTop] = top;
				stackTop+=1;
				Object below = objectStack[stackTop - 3]; objectStack[stackTop - 3] = null;
				objectStack[stackTop - 2] = below;
				objectStack[stackTop - 3] = top;}
				{Object top = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				Object below = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = below;
				objectStack[stackTop - 2] = top;}
				return 0;
				
				case 113:
				intStack[stackTop] = 110;
				stackTop+=1;
				return 0;
				
				case 114:
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 503;
				stackTop+=1;
				return 0;
				
				case 115:
				intStack[stackTop] = 376;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				// As opcode 47 with index 1, so a following value and opcode 35 store into a[1].
				case 116:
				objectStack[stackTop] = objectStack[stackTop - 1];
				stackTop+=1;
				intStack[stackTop] = 1;
				stackTop+=1;
				return 0;
				
				// Reads element 110 and truncates; opcode 113 pushes the same constant without
				// reading.
				case 117:
				intStack[stackTop] = 110;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				case 118:
				intStack[stackTop] = 131;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Pops into local 21, which opcode 124 pushes back.
				case 119:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[21] = value;}
				return 0;
				
				case 120:
				intStack[stackTop] = 21;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				case 121:
				intStack[stackTop] = 169;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// Reads element 200 and pushes 1 above it, as opcode 60 does with a popped index.
				case 122:
				intStack[stackTop] = 200;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop] = 1;
				stackTop+=1;
				return 0;
				
				// The top is copied into local 11 and left on the stack.
				case 123:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[11] = value;}
				objectStack[stackTop] = objectStack[11];
				stackTop+=1;
				return 0;
				
				case 124:
				objectStack[stackTop] = objectStack[21];
				stackTop+=1;
				return 0;
				
				// Pushes 0 and applies the opcode 107 exchange, so [obj] becomes [0, obj] with the
				// zero under the object.
				case 125:
				intStack[stackTop] = 0;
				stackTop+=1;
				{Object value = objectStack[stackTop - 2]; objectStack[stackTop - 2] = null;
				objectStack[stackTop - 1] = value;
				intStack[stackTop - 2] = intStack[stackTop - 1];}
				return 0;
				
				case 126:
				intStack[stackTop] = 168;
				stackTop+=1;
				return 0;
				
				case 127:
				intStack[stackTop] = 89;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				case 128:
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 280;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				case 129:
				intStack[stackTop] = 427;
				stackTop+=1;
				return 0;
				
				// No effect; falls through to the final return 0.
				case 130:
				break;
				
				// Pushes 80, then the break reaches the final return 0, so the result matches the
				// returning pushes.
				case 131:
				intStack[stackTop] = 80;
				stackTop+=1;
				break;
				
				case 132:
				intStack[stackTop] = 26;
				stackTop+=1;
				return 0;
				
				case 133:
				intStack[stackTop] = 106;
				stackTop+=1;
				return 0;
				
				case 134:
				intStack[stackTop] = 23;
				stackTop+=1;
				return 0;
				
				case 135:
				intStack[stackTop] = 129;
				stackTop+=1;
				return 0;
				
				case 136:
				intStack[stackTop] = 31;
				stackTop+=1;
				return 0;
				
				case 137:
				objectStack[stackTop] = objectStack[11];
				stackTop+=1;
				return 0;
				
				case 138:
				intStack[stackTop] = 2;
				stackTop+=1;
				intStack[stackTop] = 2;
				stackTop+=1;
				return 0;
				
				// Java remainder takes the sign of the dividend: -7 % 2 is -1 and 7 % -2 is 1. A
				// zero divisor throws ArithmeticException.
				case 139:
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				return 0;
				
				// The remainder is popped right after it is computed, so the net effect is two
				// ints removed and that object slot cleared; a zero divisor still throws.
				case 140:
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				stackTop-=1;
				objectStack[stackTop] = null;
				return 0;
				
				// Pushes 2 twice and replaces the pair with 2 % 2, so the net effect is one pushed
				// 0.
				case 141:
				intStack[stackTop] = 2;
				stackTop+=1;
				intStack[stackTop] = 2;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				return 0;
				
				// Adds the constant and leaves two copies of the sum on the stack.
				case 142:
				intStack[stackTop] = 57;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop+=1;
				return 0;
				
				// The remainder keeps the sign of the value: 129 gives 1 and -129 gives -1.
				case 143:
				intStack[stackTop] = 128;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				return 0;
				
				// Odd negatives give -1, so -3 gives -1, not 1.
				case 144:
				intStack[stackTop] = 2;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				return 0;
				
				case 145:
				intStack[stackTop] = 19;
				stackTop+=1;
				return 0;
				
				// Adds the top two ints and duplicates the sum: [3, 4] becomes [7, 7].
				case 146:
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop+=1;
				return 0;
				
				case 147:
				stackTop-=1;
				if(intStack[stackTop] != 0) condition = 1; else condition = 0;
				return 0;
				
				// Adds 109 and duplicates the sum: 1 becomes [110, 110].
				case 148:
				intStack[stackTop] = 109;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop+=1;
				return 0;
				
				// Integer division truncates toward zero, so -7 / 4 is -1; the quotient is then
				// popped as in opcode 140.
				case 149:
				intStack[stackTop] = 4;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
				stackTop-=1;
				objectStack[stackTop] = null;
				return 0;
				
				// Adds 121 with no truncation: 200 gives 321.
				case 150:
				intStack[stackTop] = 121;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				return 0;
				
				// Duplicates the top int; the object half of the new slot stays as it was.
				case 151:
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop+=1;
				return 0;
				
				case 152:
				intStack[stackTop] = 128;
				stackTop+=1;
				return 0;
				
				// Adds 31: 1 becomes 32.
				case 153:
				intStack[stackTop] = 31;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				return 0;
				
				// Same as opcode 4 for an int[].
				case 154:
				{Object ints = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((int[]) ints).length;}
				return 0;
				
				case 155:
				intStack[stackTop] = 55;
				stackTop+=1;
				return 0;
				
				case 156:
				// Clears the object slots below stackTop and leaves the stack holding only input.
				// Slots at stackTop and above keep their contents, which spares the locals as long
				// as stackTop is at most 10, and int slots are not cleared.
				for(int i = stackTop - 1; i >= 0; i--) {
					objectStack[i] = null;
				}
				stackTop = 0;
				objectStack[stackTop] = input;
				stackTop+=1;
				return 0;
				
				// Adds 1 and then truncates to short, as opcode 61 does with a popped addend.
				case 157:
				intStack[stackTop] = 1;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Replaces local 10, so later reads by opcodes 1, 39, 97 and 101 see the new
				// value.
				case 158:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[10] = value;}
				return 0;
				
				case 159:
				intStack[stackTop] = 402;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				case 160:
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				intStack[stackTop] = 267;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Reads element 175; opcode 70 pushes the same constant without reading.
				case 161:
				intStack[stackTop] = 175;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// Reads element 4 as opcode 71 does, without the byte cast.
				case 162:
				intStack[stackTop] = 4;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				case 163:
				intStack[stackTop] = 318;
				stackTop+=1;
				return 0;
				
				// Reads element 42 of the byte[] on top.
				case 164:
				intStack[stackTop] = 42;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				case 165:
				intStack[stackTop] = 267;
				stackTop+=1;
				return 0;
				
				// Adds 3 and truncates to short: 32766 gives -32767.
				case 166:
				intStack[stackTop] = 3;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				case 167:
				intStack[stackTop] = 160;
				stackTop+=1;
				return 0;
				
				case 168:
				intStack[stackTop] = 27;
				stackTop+=1;
				return 0;
				
				// Same pattern as opcode 140 with a divisor of 2.
				case 169:
				intStack[stackTop] = 2;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				stackTop-=1;
				objectStack[stackTop] = null;
				return 0;
				
				// Int addition wraps: 2147483647 + 101 gives -2147483548.
				case 170:
				intStack[stackTop] = 101;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				return 0;
				
				// Keeps the value and pushes its remainder by 128 above it: 300 gives [300, 44]
				// and -5 gives [-5, -5].
				case 171:
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop+=1;
				intStack[stackTop] = 128;
				stackTop+=1;
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
				return 0;
				
				// The popped object moves to local 12 and 217 takes its slot, so the depth is
				// unchanged.
				case 172:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[12] = value;}
				intStack[stackTop] = 217;
				stackTop+=1;
				return 0;
				
				case 173:
				intStack[stackTop] = 7;
				stackTop+=1;
				return 0;
				
				// Reads element 413, so the byte[] needs at least 414 elements.
				case 174:
				intStack[stackTop] = 413;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
				return 0;
				
				case 175:
				intStack[stackTop] = 461;
				stackTop+=1;
				intStack[stackTop - 1] = (short) intStack[stackTop - 1];
				return 0;
				
				// Reads element 200 without the pushed 1 that opcode 122 adds.
				case 176:
				intStack[stackTop] = 200;
				stackTop+=1;
				stackTop-=1;
				{Object bytes = objectStack[stackTop - 1]; objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];}
				return 0;
				
				// Pushes local 12, which opcodes 172 and 184 set.
				case 177:
				objectStack[stackTop] = objectStack[12];
				stackTop+=1;
				return 0;
				
				case 178:
				intStack[stackTop] = 413;
				stackTop+=1;
				return 0;
				
				case 179:
				intStack[stackTop] = 461;
				stackTop+=1;
				return 0;
				
				case 180:
				intStack[stackTop] = 6;
				stackTop+=1;
				return 0;
				
				case 181:
				intStack[stackTop] = 195;
				stackTop+=1;
				return 0;
				
				case 182:
				intStack[stackTop] = 329;
				stackTop+=1;
				return 0;
				
				// Leaves local 13 with index 16 above it, ready for opcode 25.
				case 183:
				objectStack[stackTop] = objectStack[13];
				stackTop+=1;
				intStack[stackTop] = 16;
				stackTop+=1;
				return 0;
				
				// Same as opcode 172, but without the push.
				case 184:
				stackTop-=1;
				{Object value = objectStack[stackTop]; objectStack[stackTop] = null;
				objectStack[12] = value;}
				return 0;
				
				case 185:
				intStack[stackTop] = 224;
				stackTop+=1;
				return 0;
				
				case 186:
				intStack[stackTop] = 24;
				stackTop+=1;
				return 0;
				
				case 187:
				intStack[stackTop] = 117;
				stackTop+=1;
				return 0;
				
				// Adds the top two ints, duplicates the sum and pushes 128 above it.
				case 188:
				stackTop-=1;
				intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop+=1;
				intStack[stackTop] = 128;
				stackTop+=1;
				return 0;
				
				case 189:
				intStack[stackTop] = 1;
				stackTop+=1;
				return 0;
				
			default:
				return opCode;
		}
		// Reached only by opcodes 130 and 131, which break instead of returning.
		return 0;
	}
}
