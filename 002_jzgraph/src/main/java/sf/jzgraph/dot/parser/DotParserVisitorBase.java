package sf.jzgraph.dot.parser;

/**
 * The base of the visitors of the parse tree; a visitor implements the visit of each node kind.
 */
public abstract class DotParserVisitorBase implements DotParserVisitor {
}
