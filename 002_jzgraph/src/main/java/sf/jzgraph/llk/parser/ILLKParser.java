/*
 * Parser contract: reset, its token input and token-name lookup.
 */
package sf.jzgraph.llk.parser;

public interface ILLKParser {
    public void llkReset();
    public ILLKParserInput llkGetInput();
    public String llkGetTokenName(int tokenType);
}
