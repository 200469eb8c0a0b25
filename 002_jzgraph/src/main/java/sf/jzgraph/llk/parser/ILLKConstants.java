package sf.jzgraph.llk.parser;

/**
* Some internal use constants used in the code generation and
* run-time parser.
*/
public interface ILLKConstants {
  String VERSION = "v0.1";
  
  String SEPARATOR = "////////////////////////////////////////////////////////////";

  // Bit Set Constants
  String TYPE = "int";
  String FORMAT = "0x%08x";
  int UNITSIZE   = Integer.SIZE;

  /**
   * 2^5 = 32 bits per int unit, matching UNITSIZE.
   */
  int LOGBITS  = 5;
  /**
   * The shift is by UNITSIZE-LOGBITS = 27, giving 0x1f, the bit index within one word.
   */
  int MODMASK  = 0xffffffff >>> UNITSIZE -LOGBITS;

  int ALL_ONES = 0xffffffff;
}
