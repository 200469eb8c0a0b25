package sf.jzgraph.llk.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class DotLexer
  implements ILLKLexer, ILLKDotLexer
{
  private static final String NAME = "DotLexer";
  private static final boolean DEBUG = true;

  protected char[] source;

  public void llkInit()
  {
    source = llkInput.getSource();
  }

  private String unescString(String s) {
    StringBuffer ret = new StringBuffer();

    int start = 0, max = s.length();
    for (int i = 0; i < max; ) {
      char c = s.charAt(i++);
      if (c == '\\') {

        c = s.charAt(i++);
        switch (c) {
          case '\\':
            c = '\\';
            break;
          case '?':
            c = '?';
            break;
          case '\'':
            c = '\'';
            break;
          case '\"':
            c = '\"';
            break;
          case 'a':
            c = '\007';
            break;
          case 'b':
            c = '\b';
            break;
          case 'f':
            c = '\f';
            break;
          case 'n':
            c = '\n';
            break;
          case 'r':
            c = '\r';
            break;
          case 't':
            c = '\t';
            break;
          case 'v':
            c = '\013';
            break;
          case 'N':
            c = '\n';
            break;
          case '\n':
            continue;
          case 'x':
            try {
              for (start = i++; (i < max) && (Character.digit(s.charAt(i), 16) >= 0); i++);
              c = (char)Integer.parseInt(s.substring(start, i), 16);
            } catch (Exception e) {
              System.err.println("unescString(): invalid hex: "+s.substring(start));
              e.printStackTrace();
            }
            break;
          case '0':
            try {
              for (start = i - 1; (i < max) && (Character.digit(s.charAt(i), 8) >= 0); i++);
              c = (char)Integer.parseInt(s.substring(start, i), 8);
            }
            catch (Exception e) {
              System.err.println("unescString(): invalid octal: "+s.substring(start));
              e.printStackTrace();
            }
            break;
          default:
            System.err.println("Unknown escaped char: \\"+c);
            new Throwable().printStackTrace();
            ret.append('\\');
        }
      }
      ret.append(c);
    }

    return ret.toString();
  }

  public static void main(String[] args) {
      /*no-op*/
  }

  protected static final char[] _STRING0 = { '*', '/' };

  protected final static boolean _HAS_SPECIAL_TOKEN = true;
  protected final static boolean _HAS_IGNORE_TOKEN = false;
  protected final static boolean _LEXER_TOKEN_USE_TEXT = true;
  protected final static int _INPUT_VOCAB_SIZE = 65536;

  protected final static int[] LLK_SPECIAL_TOKENS =
    { -268435456 };

  protected final static int[] LLK_IGNORE_TOKENS =
    { 2 };

  protected final static int[] LLK_LITERAL_TOKENS =
    new int[] { 16777200 };

  protected final static int[] LLK_KEYWORD_TOKENS =
    new int[] { 1008 };

  protected Map llkContextTable = new HashMap();

  /**
   * Extra lexer input interface methods.
   */

  public boolean llkIsKeyword(char[] source, int start, int end) {
    return llkLookupKeyword(source, start, end, -1) >= 0;
  }

  public int llkLookupKeyword(char[] source, int start, int end, int def) {
    switch(end - start) {
    default:
      return def;
    case 4:
      switch(source[start + 0]) {
      case 101: /*e*/
        if (source[++start] == 100/*d*/ && source[++start] == 103/*g*/ && source[++start] == 101/*e*/) {
          return 9;
        } else {
          return def;
        }
      case 110: /*n*/
        if (source[++start] == 111/*o*/ && source[++start] == 100/*d*/ && source[++start] == 101/*e*/) {
          return 8;
        } else {
          return def;
        }
      default:
        return def;
      }
    case 5:
      { /*g*/
        if (source[start] == 103 && source[++start] == 114/*r*/ && source[++start] == 97/*a*/ && source[++start] == 112/*p*/ && source[++start] == 104/*h*/) {
          return 6;
        } else {
          return def;
        }
      }
    case 6:
      { /*s*/
        if (source[start] == 115 && source[++start] == 116/*t*/ && source[++start] == 114/*r*/ && source[++start] == 105/*i*/ && source[++start] == 99/*c*/ && source[++start] == 116/*t*/) {
          return 4;
        } else {
          return def;
        }
      }
    case 7:
      { /*d*/
        if (source[start] == 100 && source[++start] == 105/*i*/ && source[++start] == 103/*g*/ && source[++start] == 114/*r*/ && source[++start] == 97/*a*/ && source[++start] == 112/*p*/ && source[++start] == 104/*h*/) {
          return 5;
        } else {
          return def;
        }
      }
    case 8:
      { /*s*/
        if (source[start] == 115 && source[++start] == 117/*u*/ && source[++start] == 98/*b*/ && source[++start] == 103/*g*/ && source[++start] == 114/*r*/ && source[++start] == 97/*a*/ && source[++start] == 112/*p*/ && source[++start] == 104/*h*/) {
          return 7;
        } else {
          return def;
        }
      }
    }
  }

  /**
   * Lexer Input.
   * Special and ignore token list management.
   * Contextual action methods and recovery.
   */

  protected ILLKLexerInput llkInput;

  protected ILLKMain llkMain;

  protected SourceLocation llkTokenStart = new SourceLocation();

  protected ISourceLocator llkLocator;

  protected int _llkType;

  protected ILLKToken _tokenHead;
  protected ILLKToken _tokenTail;

  protected ILLKToken _specialHead;
  protected ILLKToken _specialTail;

  protected Stack _markStack;

  protected boolean _ignoreCase;

  protected List _syntacticPredictListeners;
  protected List _semanticPredictListeners;

  public DotLexer(char[] source, ILLKMain main)
  {
    this(new LLKLexerInput(source), main);
  }

  public DotLexer(ILLKLexerInput input, ILLKMain main)
  {
    llkInput = input;
    llkInput.setFilename(main.getFilename());
    llkLocator = input;
    llkMain = main;

    llkReset();
    _ignoreCase = false;
  }
  
  public ILLKToken llkReset()
  {
    llkInput.reset();
    _markStack = new Stack();

    _tokenTail = _tokenHead = new LLKToken(2,
                                           new SourceLocation(),
                                           0);
    _specialHead = null;
    _specialTail = null;

    _llkType = 2;

    llkInit();
    return _tokenHead;
  }

  public ILLKToken llkNextToken()
  {
    ILLKToken _token;

    do {
      _token = llkNextToken1();
    }
    while ((_token == null) || (llkReturnToken(_token) != _tokenTail));

    return _token;
  }
  
  public ILLKToken llkNextToken1()
  {
    ILLKToken _token = null;

    _llkType = 2;
    llkInput.getLocation(llkTokenStart);

    try {
      switch (LA1()) {

      case '\n':
      case '\r':
        NEWLINE();
        break;

      case '/':
      case '#':
        COMMENT();
        break;

      case '{':
        llkInput.consume();
        _llkType = 10;
        break;
      case '}':
        llkInput.consume();
        _llkType = 11;
        break;
      case ';':
        llkInput.consume();
        _llkType = 19;
        break;
      case '[':
        llkInput.consume();
        _llkType = 12;
        break;
      case ']':
        llkInput.consume();
        _llkType = 13;
        break;
      case '=':
        llkInput.consume();
        _llkType = 16;
        break;
      case ',':
        llkInput.consume();
        _llkType = 17;
        break;
      case ':':
        llkInput.consume();
        _llkType = 18;
        break;
      case '@':
        llkInput.consume();
        _llkType = 20;
        break;
      case ' ':
      case '\t':
      case '\f':
        SPACES();
        break;
      case '\"':
        _token = STRING();
        break;
      case '\'':
        _token = CHARACTER();
        break;
      case '(':
        llkInput.consume();
        _llkType = 14;
        break;
      case ')':
        llkInput.consume();
        _llkType = 15;
        break;
      case '+':
        llkInput.consume();
        _llkType = 21;
        break;
      case '-':
        if (LA(2) == '>') {
          llkInput.consume(2);
          _llkType = 22;
        } else if (LA(2) == '-') {
          llkInput.consume(2);
          _llkType = 23;
        } else {
          _token = NUMBER();
        }
        break;

      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      case '.':
        _token = NUMBER();
        break;

      case 'A':  case 'B':  case 'C':  case 'D':
      case 'E':  case 'F':  case 'G':  case 'H':
      case 'I':  case 'J':  case 'K':  case 'L':
      case 'M':  case 'N':  case 'O':  case 'P':
      case 'Q':  case 'R':  case 'S':  case 'T':
      case 'U':  case 'V':  case 'W':  case 'X':
      case 'Y':  case 'Z':
      case '_':
      case 'a':  case 'b':  case 'c':  case 'd':
      case 'e':  case 'f':  case 'g':  case 'h':
      case 'i':  case 'j':  case 'k':  case 'l':
      case 'm':  case 'n':  case 'o':  case 'p':
      case 'q':  case 'r':  case 's':  case 't':
      case 'u':  case 'v':  case 'w':  case 'x':
      case 'y':  case 'z':
        IDENTIFIER();
        break;

      case -1:
        uponEOF();
        _llkType = 0;
        break;

      default:
        throw _parseException("Unexpected token");
      }

      if (_token == null) {
        if (_llkType != 1) {
          _token = _createTokenWithText(_llkType);
        }
      }

      return _token;
    } catch (LLKParseException _e) {
        throw new LLKParseError(_e);
    }
  }

  public final void SPACES() throws LLKParseException {
    final int llkType = 29;
    boolean _cnt1 = false;

    while (true) {
      switch (LA1()) {
      case ' ':
      case '\f':
        llkInput.consume();
        break;
      case '\t':
        llkInput.consume();
        llkInput.tab();
        break;
      default:
        if (!_cnt1) {
          throw _parseException("()+ expected at least one occuence");
        }
        _llkType = llkType;
        return;
      }
      _cnt1 = true;
    }
  }

  public final void NEWLINE() throws LLKParseException {
    final int llkType = 30;

    switch (LA1()) {
    case '\r':
      if (LA(2) == '\n') {
        llkInput.consume(2);
        llkInput.newline();
      } else {
        llkInput.match(_TokenSet0.bitset);
        llkInput.newline();
      }
      break;
    default:
      llkInput.match(_TokenSet0.bitset);
      llkInput.newline();
    }
    _llkType = llkType;
  }

  public final void COMMENT() throws LLKParseException {
    int llkType = 31;

    if (LA1() == '/' && LA(2) == '*') {
      llkInput.consume(2);
      while (true) {
        if (LA1() == '*' && LA(2) != '/') {
            llkInput.consume();
        } else if (LA1() == '\n' || LA1() == '\r') {
            NEWLINE();
        } else if ((LA1() >= 0 && LA1() < 65536)
                   && LA1() != '\n'
                   && LA1() != '\r'
                   && LA1() != '*') {
            llkInput.consume();
        } else {
            llkInput.match(_STRING0);
            break;
        }
      }
    } else if (LA1() == '/' && LA(2) == '/') {
      llkInput.consume(2);
      while ((LA1() >= 0 && LA1() < 65536)
             && LA1() != '\n'
             && LA1() != '\r') {
          llkInput.consume();
      }
      llkType = 28;
    } else if (llkInput.getColumn() == 1) {
        llkInput.match('#');
        while ((LA1() >= 0 && LA1() < 65536)
               && LA1() != '\n'
               && LA1() != '\r') {
            llkInput.consume();
        }
        llkType = 28;
    } else {
        throw _parseException("Unexpected token");
    }
    _llkType = llkType;
  }

  public final LLKToken NUMBER() throws LLKParseException {
    boolean minus = false;
    int v = -1;
    int llkType = 32;

    if (LA1() == '-') {
        llkInput.consume();
        minus = true;
    }

    if (_synPredict0()) {
        Real();

        switch (LA1()) {
        case 'D':
        case 'F':
        case 'M':
        case 'd':
        case 'f':
        case 'm':
            llkInput.consume();
            break;
        default:
        }
        llkType = 26;
    } else {
      if (LA1() == '.') {
        llkType = Dot();
      } else if (LA1() >= '0' && LA1() <= '9') {

        switch (LA1()) {
        case '0':
          if (LA(2) == 'X' || LA(2) == 'x') {
            v = Hex();
            switch (LA1()) {
            case 'L':
            case 'U':
            case 'l':
            case 'u':
              IntSuffix();
              break;
            default:
            }
          } else {
            v = Octal();
            switch (LA1()) {
            case 'L':
            case 'U':
            case 'l':
            case 'u':
              IntSuffix();
              break;
            default:
            }
          }
          break;

        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        default:
          v = Int();
          switch (LA1()) {
          case 'L':
          case 'U':
          case 'l':
          case 'u':
            IntSuffix();
            break;
          default:
          }
          break;
        }

        llkType = 27;
      } else {
        throw _parseException("Unexpected token");
      }
    }

    _llkType = llkType;
    return (v >= 0) ? llkCreateToken(llkType, llkTokenStart, llkGetOffset(), minus ? -v : v) : null;
  }

  /**
   * Lex a string. Escape codes are translated as they are encountered.
   */
  public final LLKToken STRING() throws LLKParseException {
    StringBuffer buf = new StringBuffer();
    int llkType = 33;
    int c;

    llkInput.match('\"');

    while (true) {
      switch (LA1()) {
      case '\\':
        // DOT's label escapes that ESCAPE does not name (\l, \N, \G, ...) keep their backslash.
        if ("lNGETHL".indexOf(LA(2)) >= 0) buf.append('\\');
        c = ESCAPE();
        buf.append((char)c);
        break;
      case '\n':
      case '\r':
        switch (LA1()) {
        case '\r':
          if (LA(2) == '\n') {
            llkInput.consume(2);
            buf.append("\r\n");
          } else {
            llkInput.match('\r');
            buf.append('\r');
          }
          break;
        default:
          llkInput.match('\n');
          buf.append('\n');
          break;
        }
        llkMain.warn("Newline character in string literals", null, llkInput.getOffset(), llkInput.getLine(), llkInput.getColumn());
        llkInput.newline();
        break;
      default:
        if (llkGetBitInverted(LA1(), _TokenSet2.bitset)) {
          llkInput.consume();
          buf.append((char)LA0());
        } else {
          llkInput.match('\"');
          _llkType = llkType;

          return llkCreateToken(llkType,
                                llkTokenStart, llkGetOffset(),
                                buf.toString());
        }
      }
    }
  }

  final public LLKToken CHARACTER() throws LLKParseException {
    int c = 0;
    int llkType = 34;

    llkInput.match('\'');

    if (LA1() == '\\' && LA(2) >= '\000' && LA(2) <= '\uffff') {
      c = ESCAPE();
    } else if (LA1() < '\000' || LA1() >= 65536 || LA1() == '\'') {
      throw _parseException("Unexpected token");
    } else {
      llkInput.consume();
      c = LA0();
    }

    llkInput.match('\'');
    _llkType = llkType;
    return llkCreateToken(llkType, llkTokenStart, llkGetOffset(), c);
  }

  public final void IDENTIFIER() throws LLKParseException {
      int start = llkGetOffset();
      int llkType = 35;
    llkInput.match(_TokenSet3.bitset);

    while (true) {
      switch ( LA1() ) {
      case 'A':  case 'B':  case 'C':  case 'D':
      case 'E':  case 'F':  case 'G':  case 'H':
      case 'I':  case 'J':  case 'K':  case 'L':
      case 'M':  case 'N':  case 'O':  case 'P':
      case 'Q':  case 'R':  case 'S':  case 'T':
      case 'U':  case 'V':  case 'W':  case 'X':
      case 'Y':  case 'Z':
      case '0':  case '1':  case '2':  case '3':
      case '4':  case '5':  case '6':  case '7':
      case '8':  case '9':
      case '_':
      case 'a':  case 'b':  case 'c':  case 'd':
      case 'e':  case 'f':  case 'g':  case 'h':
      case 'i':  case 'j':  case 'k':  case 'l':
      case 'm':  case 'n':  case 'o':  case 'p':
      case 'q':  case 'r':  case 's':  case 't':
      case 'u':  case 'v':  case 'w':  case 'x':
      case 'y':  case 'z':

          llkInput.consume();
        break;
      default:
          llkType = llkLookupKeyword(source, start, llkGetOffset(), llkType);
          _llkType = llkType;
        return;
      }
    }
  }

  final protected void Real() throws LLKParseException {
    boolean _cnt1 = false;

    while (true) {
      switch (LA1()) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        llkInput.consume();
        _cnt1 = true;
        break;
      default:
        if (!_cnt1) {
            throw _parseException("()+ expected at least one occuence");
        }

        switch (LA1()) {
        case '.':
          llkInput.consume();
          while (true) {
            switch (LA1()) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
              llkInput.consume();
              break;
            default:
              if (LA1() == 'e' || LA1() == 'E') {
                  Exponent();
              }
              return;
            }
          }

        default:
            Exponent();
        }
        return;
      }
    }
  }

  final protected int Dot() throws LLKParseException {
    int type = 24;

    llkInput.match('.');

    switch (LA1()) {
    case '.':
      llkInput.consume();
      type = 25;
      break;
    case '0':
    case '1':
    case '2':
    case '3':
    case '4':
    case '5':
    case '6':
    case '7':
    case '8':
    case '9':
      boolean _cnt1 = false;
      while (true) {
        switch (LA1()) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          llkInput.consume();
          _cnt1 = true;
          break;
        default:
          if (!_cnt1) {
              throw _parseException("()+ expected at least one occuence");
          }

          if (LA1() == 'e' || LA1() == 'E') {
            Exponent();
          }

          switch (LA1()) {
          case 'D':
          case 'F':
          case 'M':
          case 'd':
          case 'f':
          case 'm':
            llkInput.consume();
            break;
          default:
          }

          type = 26;
          return type;
        }
      }

    default:
      break;
    }
    return type;
  }

  final protected int Octal() throws LLKParseException {
      int ret = 0;
    llkInput.match('0');
    while (true) {
      switch (LA1()) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
        llkInput.consume();
        ret <<= 3;
        ret += LT0() - '0';
        break;
      default:
        return ret;
      }
    }
  }

  final protected int Int() throws LLKParseException {
      int ret = 0;
    llkInput.match('1', '9');
    ret += LT0() - '0';
    while (true) {
      switch (LA1()) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        llkInput.consume();
        ret *= 10;
        ret += LT0() - '0';
        break;
      default:
        return ret;
      }
    }
  }

  final protected int Hex() throws LLKParseException {
      int ret = 0;

    llkInput.match('0');
    llkInput.match(_TokenSet4.bitset);

    boolean _cnt1 = false;

    while (true) {
        int n;
      switch (LA1()) {
      case 'A':  case 'B':  case 'C':  case 'D':
      case 'E':  case 'F':
      case '0':  case '1':  case '2':  case '3':
      case '4':  case '5':  case '6':  case '7':
      case '8':  case '9':
      case 'a':  case 'b':  case 'c':  case 'd':
      case 'e':  case 'f':

        HexDigit();

        n = LT0();
        switch(n) {
        default:
            n -= '0';
            break;
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
            n -= ('A' - 10);
            break;
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
            n -= ('a' - 10);
            break;
        }
        ret <<= 4;
        ret += n;
        _cnt1 = true;
        break;
      default:
        if (!_cnt1) {
            throw _parseException("()+ expected at least one occuence");
        }
        return ret;
      }
    }
  }

  //--- Tokens ---

  final protected void Digit() throws LLKParseException {
    llkInput.match('0', '9');
  }

  final protected int HexDigit() throws LLKParseException {
      int ret = 0;

    switch (LA1()) {
    case 'A':  case 'B':  case 'C':  case 'D':
    case 'E':  case 'F':
      llkInput.consume();
      ret = LA0() - 'A' + 10;
      break;
    case 'a':  case 'b':  case 'c':  case 'd':
    case 'e':  case 'f':
      llkInput.consume();
      ret = LA0() - 'a' + 10;
      break;
    default:
      llkInput.match('0', '9');
      ret = LA0() - '0';
      break;
    }

    return ret;
  }

  final protected String IntSuffix() throws LLKParseException {
      int start = llkGetOffset();
    switch (LA1()) {
    default:
      llkInput.match(_TokenSet5.bitset);
      switch (LA1()) {
      case 'l':  case 'L':
        llkInput.consume();
        break;
      default:
      }
      break;
    case 'l':  case 'L':
      llkInput.consume();
      switch (LA1()) {
      case 'u':  case 'U':
        llkInput.consume();
        break;
      default:
      }
      break;
    }

    return llkGetSource(start);
  }

  final protected void RealSuffix() throws LLKParseException {
    llkInput.match(_TokenSet6.bitset);
  }

  final protected void Exponent() throws LLKParseException {
    llkInput.match(_TokenSet7.bitset);

    switch (LA1()) {
    case '+':
    case '-':
      llkInput.consume();
      break;
    default:
    }

    boolean _cnt1 = false;
    while (true) {
      switch (LA1()) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        llkInput.consume();
        _cnt1 = true;
        break;
      default:
        if (!_cnt1) {
            throw _parseException("()+ expected at least one occuence");
        }
        return;
      }
    }
  }

  final protected int ESCAPE() throws LLKParseException {
      int c = 0;

    llkInput.match('\\');

    switch (LA1()) {
    case 'U':

      llkInput.consume();
        int d = Hex4();
      c = d << 16;
      c |= Hex4();
      break;
    case 'u':
      llkInput.consume();
      c = Hex4();
      break;
    case 'x':

      llkInput.consume();

      label001:{
        boolean _cnt1 = false;
        while (true) {
          switch (LA1()) {
          case '0':case '1':case '2':case '3':case '4':case '5':case '6':case '7':case '8':case '9':
          case 'A':case 'B':case 'C':case 'D':case 'E':case 'F':
          case 'a':case 'b':case 'c':case 'd':case 'e':case 'f':
            d = HexDigit();
            c <<= 4;
            c += d;
            _cnt1 = true;
            break;
          default:
            if (!_cnt1) {
                throw _parseException("()+ expected at least one occuence");
            }
            break label001;
          }
        }
      }
      break;
    case '\"':
      llkInput.consume();
      c = '\"';
      break;
    case '\'':
      llkInput.consume();
      c = '\'';
      break;
    case '0':
    case '1':
    case '2':
    case '3':
      llkInput.consume();

      c = LA0() - '0';

      switch (LA1()) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
        llkInput.consume();
        c *= 8;
        c += LA0() - '0';

        switch (LA1()) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
          llkInput.consume();
          c *= 8;
          c += LA0() - '0';
          break;
        default:
        }
        break;
      default:
      }
      break;
    case '4':
    case '5':
    case '6':
    case '7':
      llkInput.consume();

      c = LA0() - '0';
      switch (LA1()) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
        llkInput.consume();
        c *= 8;
        c += LA0() - '0';
        break;
      default:
      }
      break;
    case '\\':
      llkInput.consume();
      c = '\\';
      break;
    case 'a':
      llkInput.consume();
      c = '\007';
      break;
    case 'b':
      llkInput.consume();
      c = '\b';
      break;
    case 'f':
      llkInput.consume();
      c = '\f';
      break;
    case 'n':
      llkInput.consume();
      c = '\n';
      break;
    case 'r':
      llkInput.consume();
      c = '\r';
      break;
    case 't':
      llkInput.consume();
      c = '\t';
      break;
    case 'v':
      llkInput.consume();
      c = '\013';
      break;
    default:
      if (llkGetBitInverted(LA1(), _TokenSet8.bitset)) {
        llkInput.consume();
        c = LA0();
      } else {
        throw _parseException("Unexpected token");
      }
      break;
    }
    return c;
  }

  final protected int Hex4() throws LLKParseException {
      int ret = 0;

      int d = HexDigit();
      ret = d << 12;
      d = HexDigit();
      ret |= d << 8;
      d = HexDigit();
      ret |= d << 4;
      d = HexDigit();
      ret |= d;

      return ret;
  }

  final protected void IdentifierStart() throws LLKParseException {
    llkInput.match(_TokenSet3.bitset);
  }

  final protected void IdentifierPart() throws LLKParseException {
    llkInput.match(_TokenSet9.bitset);
  }

  //--- Token Sets ---

  static protected final class _TokenSet0 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 1;

    public final static int[] bitset = new int[] {
      9216
    };
  }

  /* '.', 'E' and 'e' */
  static protected final class _TokenSet1 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 16384, 32, 32
    };
  }

  static protected final class _TokenSet2 {
    public static final boolean inverted = true;
    public final static int start = 0;
    public final static int end = 3;

    public final static int[] bitset = new int[] {
      9216, 4, 268435456
    };
  }

  static protected final class _TokenSet3 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 0, -2013265922, 134217726
    };
  }

  static protected final class _TokenSet4 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 0, 16777216, 16777216
    };
  }

  static protected final class _TokenSet5 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 0, 2097152, 2097152
    };
  }

  static protected final class _TokenSet6 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 0, 8272, 8272
    };
  }

  static protected final class _TokenSet7 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 0, 32, 32
    };
  }

  static protected final class _TokenSet8 {
    public static final boolean inverted = true;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 16711812, 270532608, 24395846
    };
  }

  static protected final class _TokenSet9 {
    public static final boolean inverted = false;
    public final static int start = 0;
    public final static int end = 4;

    public final static int[] bitset = new int[] {
      0, 67043328, -2013265922, 134217726
    };
  }

  /*From ILLKLexer*/

  public ILLKLexerInput llkGetInput() {
    return llkInput;
  }

  public char[] llkGetSource()
  {
    return llkInput.getSource();
  }

  public String llkGetTokenName(int type)
  {
    if ((type >= 0) && (type < ILLKDotLexer.TOKEN_NAMES.length)) {
      return ILLKDotLexer.TOKEN_NAMES[type];
    } else {
      llkMain.error("getTokenNames(): invalid type: "+type);
      return "???";
    }
  }

  public void llkSetLocator(ISourceLocator loc) {
    llkInput.setLocator(loc);
  }

  public ISourceLocator llkGetLocator() {
    return llkInput.getLocator();
  }

  public void llkGetLocation(ISourceLocation loc) {
    llkInput.getLocation(loc);
  }

  public ISourceLocation llkGetLocation(int offset) {
    return llkInput.getLocation(offset);
  }

  public void llkEnableContext(String context) {
    boolean[] enabled = (boolean[])llkContextTable.get(context);
    enabled[0] = true;
  }

  public void llkDisableContext(String context) {
    boolean[] enabled = (boolean[])llkContextTable.get(context);
    enabled[0] = false;
  }

  public LLKToken llkCreateToken(int type, SourceLocation start, int end)
  {
    return new LLKToken(type,
                        start,
                        end,
                        llkInput.getSource(start.offset, end));
  }
  public LLKToken llkCreateToken(int type, SourceLocation start, int end,
                                 int value)
  {
    return new LLKToken(type,
                        start, end,
                        value,
                        llkInput.getSource(start.offset, end));
  }
  public LLKToken llkCreateToken(int type, SourceLocation start, int end,
                                 String text)
  {
    return new LLKToken(type,
                        start, end,
                        text);
  }
  public LLKToken llkCreateToken(int type,
                                 SourceLocation start, int end,
                                 int value,
                                 String text)
  {
    return new LLKToken(type,
                        start, end,
                        value,
                        text);
  }

  public void setupDebugging() {}

  public void traceIn(String msg) {}

  public void traceOut(String msg) {}

  public void traceInSynPredict(String msg) {}

  public void traceOutSynPredict(String msg) {}

  public void uponEOF() {}

  /*From ILLKLexerInput*/

  public final ISourceLocation getLocation()
  {
    return llkInput.getLocation();
  }

  public final int llkGetOffset()
  {
    return llkInput.getOffset();
  }

  public final int llkGetLine()
  {
    return llkInput.getLine();
  }

  public final int llkGetColumn()
  {
    return llkInput.getColumn();
  }

  public final String llkGetSource(int start)
  {
    return llkInput.getSource(start,
                              llkInput.getOffset());
  }

  public final String llkGetSource(int start, int end)
  {
    return llkInput.getSource(start, end);
  }

  public final void llkConsumeUntil(int c)
    throws LLKParseError
  {
    int la1 = LA1();
    if (la1 == -1)
      return;

    llkInput.consume();

    while ((la1 = LA1()) != c && la1 != -1)
      llkInput.consume();

    return;
  }

  public final void llkConsumeUntil(int[] tokens)
    throws LLKParseError
  {
    int la1 = LA1();

    if (la1 == -1)
      return;

    llkInput.consume();

    while ((la1 = LA1()) != -1) {
      for (int i = 0; i < tokens.length; i++) {
        if (la1 == tokens[i])
          return;
      }
      llkInput.consume();
    }
    return;
  }

  public final void llkConsumeUntil(int[] bitset, boolean inverted)
    throws LLKParseError
  {
    int la1 = LA1();

    if (la1 == -1)
          return;

    llkInput.consume();

    while ((la1 = LA1()) != -1) {
      if (inverted) {
        if (llkGetBitInverted(la1, bitset))
          return;
      } else {
        if (llkGetBit(la1, bitset))
          return;
      }
      llkInput.consume();
    }
    return;
  }

  public final ILLKToken llkReturnToken(ILLKToken t)
  {
    int type = t.getType();

    if (llkGetBit(type, LLK_SPECIAL_TOKENS)) {

      if (_specialHead == null) {
        _specialTail = t;
        _specialHead = t;
      } else {
        _specialTail.setNext(t);
        _specialTail = t;
      }

      return t;

    } else {

      if (_specialHead != null) {
        t.setSpecial(_specialHead);
        _specialTail = null;
        _specialHead = null;
      }

      _tokenTail.setNext(t);
      _tokenTail = t;

      return t;
    }
  }

  public void llkMark() {
    _markStack.push(new Integer(_llkType));
    _markStack.push(new SourceLocation(llkTokenStart));
  }

  public void llkRewind() {
    llkTokenStart = (SourceLocation)_markStack.pop();
    _llkType = ((Integer)_markStack.pop()).intValue();
  }

  public final int LA0()
    throws LLKParseError
  {
    return llkInput.LA0();
  }

  public final int LA1()
    throws LLKParseError
  {
    return llkInput.LA1();
  }

  public final int LA(int n)
    throws LLKParseError
  {
    return llkInput.LA(n);
  }

  public final int LT0()
    throws LLKParseError
  {
    return llkInput.LT0();
  }

  public final int LT1()
    throws LLKParseError
  {
    return llkInput.LT1();
  }

  public final int LT(int n)
    throws LLKParseError
  {
    return llkInput.LT(n);
  }

  public final void llkConsume()
    throws LLKParseError
  {
    llkInput.consume();
  }

  public final void llkConsume(int n)
    throws LLKParseError
  {
    llkInput.consume(n);
  }

  public void llkError(String msg)
    throws LLKParseException
  {
    throw _parseException(msg);
  }

  public LLKParseException _parseException(String msg)
  {
    int c = LA1();

    return new LLKParseException(msg+": ("+c+") '"+((char)c)+"'",
                                 llkGetLocator().mapLocation(llkInput.getLocation()));
  }

  public final LLKToken _createToken(int type)
  {
    return new LLKToken(type,
                        llkTokenStart,
                        llkInput.getOffset());
  }

  public final LLKToken _createTokenWithText(int type)
  {
    int start = llkTokenStart.offset;
    int end = llkInput.getOffset();
    return new LLKToken(type,
                        llkTokenStart, end,
                        llkInput.getSource(start, end));
  }

  protected final boolean _synMark() {
    llkInput.mark();
    return true;
  }

  protected final boolean _synRewind(boolean b) {
    llkInput.rewind();
    return b;
  }

  protected final boolean _synMatch(char c)
    throws LLKParseError
  {
    if (LA1() != (int)c)
      return false;

    llkInput.consume();
    return true;
  }

  protected final boolean _synMatchNot(char c)
    throws LLKParseError
  {
    if (LA1() == (int)c)
      return false;

    llkInput.consume();
    return true;
  }

  protected final boolean _synMatch(char first, char last)
    throws LLKParseError
  {
    int c = LA1();
    if (c < first || c > last)
      return false;

    llkInput.consume();
    return true;
  }

  protected final boolean _synMatchNot(char first, char last)
    throws LLKParseError
  {
    int c = LA1();
    if (c < first || c > last) {
      llkInput.consume();
      return true;
    }
    return false;
  }

  protected final boolean _synMatch(int[] bset)
    throws LLKParseError
  {
    if (!llkGetBit(LA1(), bset))
      return false;

    llkInput.consume();
    return true;
  }

  protected final boolean _synMatchNot(int[] bset)
    throws LLKParseError
  {
    if (!llkGetBitInverted(LA1(), bset))
      return false;

    llkInput.consume();
    return true;
  }

  protected final boolean _synMatch(String s)
    throws LLKParseError
  {
    int len = s.length();

    for (int i = 0; i < len; i++) {
      if (LA1() != (int)s.charAt(i))
        return false;
      llkInput.consume();
    }
    return true;
  }

  protected final boolean _synMatch(String s, int start)
    throws LLKParseError
  {
    llkInput.consume(start);
    int len = s.length();
    for (int i = start; i < len; i++) {
      if (LA1() != (int)s.charAt(i))
        return false;
      llkInput.consume();
    }
    return true;
  }

  protected final boolean _synMatch(char[] s)
    throws LLKParseError
  {
    int len = s.length;
    for (int i = 0; i < len; i++) {
        if (LA1() != (int)s[i])
        return false;
      llkInput.consume();
    }
    return true;
  }

  protected final boolean _synMatch(char[] s, int start)
    throws LLKParseError
  {
    llkInput.consume(start);
    int len = s.length;
    for (int i = start; i < len; i++) {
      if (LA1() != (int)s[i])
        return false;
      llkInput.consume();
    }
    return true;
  }

  protected static final boolean llkGetBit(int n,
                                           int[] bset)
  {
    int mask = n & ((1 << 5) - 1);
    if (n < 0)
      return false;
    if ((n >>= 5) >= bset.length || (bset[n] & (1 << mask)) == 0)
      return false;
    return true;
  }

  protected static final boolean llkGetBitInverted
    (int n, int[] bset)
  {
    int mask = n & ((1 << 5) - 1);
    if ((n < 0) || (n >= _INPUT_VOCAB_SIZE))
      return false;
    if (((n >>= 5) >= bset.length) || ((bset[n] & (1 << mask)) == 0))
      return true;
    return false;
  }

  /* Looks ahead for one or more digits followed by '.', 'E' or 'e'. */
  private final boolean _synPredict0()
  {
    boolean llkRet = false;
    llkInput.mark();

    boolean _cnt1 = false;
    while (true) {
      switch (LA1()) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        llkInput.consume();
        _cnt1 = true;
        break;
      default:
        if (_cnt1
            && _synMatch(_TokenSet1.bitset)) {
          llkRet = true;
        }
        llkInput.rewind();
        return llkRet;
      }
    }
  }
}
