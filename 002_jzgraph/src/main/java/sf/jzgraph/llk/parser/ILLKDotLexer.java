/*
 * Token type codes for a lexer of the DOT graph language, numbered without gaps from 0. They cover
 * keywords such as DIGRAPH and SUBGRAPH, punctuation, edge operators, literals, comments and
 * whitespace. TOKEN_NAMES turns a code back into its name by indexing, so each constant equals the
 * position of its own name in the array.
 */
package sf.jzgraph.llk.parser;

public interface ILLKDotLexer {
    /**
     * Token type 0 marks end of input at token level, while character-level input in
     * ILLKLexerInput uses -1 instead.
     */
    public static final int EOF = 0;
    public static final int IGNORE = 1;
    public static final int INVALID = 2;
    public static final int NULL_TREE = 3;
    public static final int STRICT = 4;
    public static final int DIGRAPH = 5;
    public static final int GRAPH = 6;
    public static final int SUBGRAPH = 7;
    public static final int NODE = 8;
    public static final int EDGE = 9;
    public static final int LBRACE = 10;
    public static final int RBRACE = 11;
    public static final int LBRACKET = 12;
    public static final int RBRACKET = 13;
    public static final int LPAREN = 14;
    public static final int RPAREN = 15;
    public static final int ASSIGN = 16;
    public static final int COMMA = 17;
    public static final int COLON = 18;
    public static final int SEMICOLON = 19;
    public static final int HASH = 20;
    public static final int PLUS = 21;
    public static final int DIRECTED_EDGE = 22;
    public static final int UNDIRECTED_EDGE = 23;
    public static final int DOT = 24;
    public static final int RANGE = 25;
    public static final int REAL = 26;
    public static final int INTEGER = 27;
    public static final int LINE_COMMENT = 28;
    public static final int SPACES = 29;
    public static final int NEWLINE = 30;
    public static final int COMMENT = 31;
    public static final int NUMBER = 32;
    public static final int STRING = 33;
    public static final int CHARACTER = 34;
    public static final int IDENTIFIER = 35;
    /**
     * Highest code in use, equal to IDENTIFIER, so TOKEN_NAMES holds LLK_TOKENTYPE_LAST + 1
     * entries, that is 36.
     */
    public static final int LLK_TOKENTYPE_LAST = 35;

    /**
     * Indexed by token code: TOKEN_NAMES[16] is "ASSIGN". Any new or reordered constant needs its
     * name at the matching position here.
     */
    public static final String[] TOKEN_NAMES = {
        "EOF",
        "IGNORE",
        "INVALID",
        "NULL_TREE",
        "STRICT",
        "DIGRAPH",
        "GRAPH",
        "SUBGRAPH",
        "NODE",
        "EDGE",
        "LBRACE",
        "RBRACE",
        "LBRACKET",
        "RBRACKET",
        "LPAREN",
        "RPAREN",
        "ASSIGN",
        "COMMA",
        "COLON",
        "SEMICOLON",
        "HASH",
        "PLUS",
        "DIRECTED_EDGE",
        "UNDIRECTED_EDGE",
        "DOT",
        "RANGE",
        "REAL",
        "INTEGER",
        "LINE_COMMENT",
        "SPACES",
        "NEWLINE",
        "COMMENT",
        "NUMBER",
        "STRING",
        "CHARACTER",
        "IDENTIFIER",
    };

}
