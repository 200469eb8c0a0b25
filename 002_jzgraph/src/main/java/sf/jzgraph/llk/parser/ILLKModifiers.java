/*
 * Bit-packed modifier word for grammar elements and nodes. Each group has its own bit range:
 * access in bits 0-1, element kind in bits 4-7, repetition choice in bits 8-9, and single-bit
 * flags from bit 16 upward. Values from different groups can therefore be OR-ed together.
 */
package sf.jzgraph.llk.parser;

public interface ILLKModifiers {
    public static final int NONE = 0x0000;

    // access qualifiers
    public static final int ACCESS_MASK = 0x0003;
    /**
     * Access values are codes, not independent bits: PRIVATE (3) equals PUBLIC | PROTECTED, so
     * test with (mod & ACCESS_MASK) == PRIVATE rather than a single-bit test.
     */
    public static final int PUBLIC = 0x0001;
    public static final int PROTECTED = 0x0002;
    public static final int PRIVATE = 0x0003;

    // elements
    public static final int ELEMENT_MASK = 0x0f << 4;
    /**
     * Element kinds are the values 1 to 7 inside ELEMENT_MASK (0xf0); compare them after masking.
     */
    public static final int REFERENCE = 0x01 << 4;
    public static final int BRACKET = 0x02 << 4;
    public static final int PAREN = 0x03 << 4;
    public static final int TRY = 0x04 << 4;
    public static final int ACTION = 0x05 << 4;
    public static final int SYNTACTIC = 0x06 << 4;
    public static final int SEMANTIC = 0x07 << 4;

    // choices
    public static final int CHOICES_MASK = 0x03 << 8;
    /**
     * Shift that brings the choice field down to 0-3: (mod & CHOICES_MASK) >> CHOICES_MASK_START
     * gives 2 for PLUS.
     */
    public static final int CHOICES_MASK_START = 8;
    public static final int QUESTION = 0x01 << 8;
    public static final int PLUS = 0x02 << 8;
    public static final int STAR = 0x03 << 8;

    // flags
    public static final int FINAL = 0x0001 << 16;
    public static final int ABSTRACT = 0x0002 << 16;

    public static final int SPECIAL = 0x0001 << 20;
    public static final int IGNORE = 0x0002 << 20;
    public static final int IGNORE_CASE = 0x0004 << 20;
    public static final int KEYWORD = 0x0008 << 20;

    public static final int NOT = 0x0001 << 24;
    public static final int CONDITIONAL = 0x0002 << 24;

    public static final int ALIAS = 0x0001 << 28;
    public static final int SYNTHETIC = 0x0002 << 28;

    /**
     * Occupies bit 31, the sign bit, so a word with DEBUG set is negative and should be masked,
     * not compared with < or >.
     */
    public static final int DEBUG = 0x0001 << 31;

    // modifier bits that are kept for a token type
    public static final int TOKENTYPE_MASK
        = (ACCESS_MASK
            | SPECIAL
            | IGNORE
            | IGNORE_CASE
            | KEYWORD
            | ALIAS);
}
