package util.ddl.transport;

public class IntMath {

    /**
     * Divide numerator by denominator.
     *
     * @param numerator    numerator
     * @param denominator  denominator
     * @return integer quotient
     */
    public static int divide(int numerator, int denominator) {
        return numerator / denominator;
    }

    /**
     * Compute remainder (mod) of numerator by denominator.
     *
     * @param numerator    numerator
     * @param denominator  denominator
     * @return remainder
     */
    public static int remainder(int numerator, int denominator) {
        return numerator % denominator;
    }

    /**
     * Multiply two values and add.
     *
     * @param value   value to multiply
     * @param addend  value added to the product
     * @param factor  multiplier
     * @return value * factor + addend
     */
    public static int multiplyAdd(int value, int addend, int factor) {
        return value * factor + addend;
    }

    /**
     * Step an index back by one, wrapping within the limit.
     *
     * @param index  current index
     * @param limit  denominator (limit)
     * @return remainder
     */
    public static int wrapIndex(int index, int limit) {
        return (index + limit - 1) % limit;
    }
}
