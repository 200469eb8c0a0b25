/*
 * Turns dot graph text into an IDotGraph with a hand-written recursive descent parser. Each
 * grammar method reads token codes from DotLexer through llkInput and builds two things: an AST
 * node tree through llkTree, and the graph objects themselves. graphStack holds the graph being
 * filled, with the root at index 0 and each open subgraph body on top, so statements always land
 * in the innermost open graph while vertex lookups start at the root. Callers build a parser with
 * newInstance and then call parse, which runs DotGrammar. parse reports failures through llkMain
 * and returns null, and it always switches dot coordinate mode off in the factories afterwards.
 */
package sf.jzgraph.llk.parser;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import sf.blacksun.util.Sprint;
import sf.blacksun.util.SystemWatch;
import sf.blacksun.util.attr.IAttrTable;
import sf.blacksun.util.attr.PointFactory;
import sf.blacksun.util.text.TextBuffer;
import sf.blacksun.util.text.TextUtil;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IDotParser;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexPort;
import sf.jzgraph.dot.impl.DotGraph;
import sf.jzgraph.dot.impl.RouteFactory;
import sf.jzgraph.impl.VertexPort;

/**
* Parses dot graph text into an IDotGraph using an LLK parser.
*
* <pre>
* DotParser p = DotParser.newInstance( reader, "graph.dot");
* IDotGraph g = p.parse(true);
* if (g!=null) { ... }
*</pre>
*/
public class DotParser implements IDotParser, ILLKParser, ILLKDotParser {
  
  private static final String NAME = "DotParser";
  
  /**
   * A static flag separate from the verbose argument of parse; it only turns on the bb trace
   * printed by setAttrs.
   */
  private static boolean VERBOSE = false;
  
  // ==========================================================
  // INSTANCE STATE

  /** The AST grammar object */
  protected ASTDotGrammar   unit; // Top level AST holder

  /** The top level graph being built */
  protected IDotGraph graph;

  /**
  * A stack is used to hold sub-graphs within the current graph
  * being constructed.
  */
  protected Stack graphStack;

  /**
   * One counter for the whole parser, incremented before use, so the first anonymous subgraph is
   * "_graph1" and the next "_graph2"; llkReset does not clear it.
   */
  private int AnonymousCount = 0;
  
    
  // ==========================================================
  // PARSER DATA
  
  protected static final int _INPUT_VOCAB_SIZE= 54;

  /** The parser input object. */
  protected ILLKParserInput    llkInput;

  /** Main reference to report errors, etc.. */
  protected ILLKMain           llkMain;

  /** Parser syntatic predicate failure listeners */
  protected List _syntacticPredictListeners;

  /** Parser semantic predicate failure listeners */
  protected List _semanticPredictListeners;


  // ==========================================================
  // TREE CONSTRUCTION
  
  LLKTree llkTree;
  
  
  // ==========================================================
  // BEGIN JZGRAPH API
  
  /**
  * Returns a parser for the text read from the given reader,
  * setting its current filename to fname.
  * @throws IOException if read fails for any reason.
  */
  public static DotParser newInstance( Reader reader, String fname) throws IOException {
    // The ILLKMain created here is shared by lexer and parser, so both report errors against the
    // same filename.
    SimpleLLKMain main = new SimpleLLKMain();
    main.setFilename( fname);

    // Read the whole input into a char buffer.
    TextBuffer buf = new TextBuffer( 8192);
    // A read may fill only part of the array, so each pass appends just the first count chars
    // until read returns -1; afterwards chars is replaced by the whole text.
    char[] chars = new char[8192];
    int count;
    while( (count=reader.read( chars)) != -1) {
      buf.append( chars, 0, count);
    }
    chars = buf.toCharArray();

    DotLexer lexer = new DotLexer( chars, main);
    return new DotParser( lexer, main);
  }

  /*
  * Returns a parser for the given String.
  */
  public static DotParser newInstance( String s) {
    // No filename is set for string input, so reports and verbose output carry none.
    SimpleLLKMain main = new SimpleLLKMain();
    DotLexer lexer = new DotLexer( s.toCharArray(), main);
    return new DotParser( lexer, main);
  }

  public IDotGraph parse() {
    return parse( false);
  }

  /**
   * Returns null on any parse failure, after reporting it through llkMain; getGraph() is then
   * null too. When verbose is set,
   * timing and memory use go to stderr.
   */
  public IDotGraph parse( boolean verbose) {
    // The timer exists only when verbose is set, and it is only read in the verbose branch after a
    // successful parse.
    SystemWatch timer = null;
    if( verbose) {
      timer = new SystemWatch().start();
    }
    
    try {
      DotGrammar();
    } catch( LLKParseException e) {
      llkMain.error( "Parse error", e);
      graph = null;
      return null;
    } catch( LLKParseError e) {
      // Lexer errors arrive unchecked, with their location.
      llkMain.error( "Parse error", e);
      graph = null;
      return null;
    } catch( Exception e) {
      // A failure of any other kind is positioned at the last consumed token, with offset, line
      // and column left at 0 when LT0 returns null.
      int offset=0, line=0, column=0;
      ILLKToken t = LT0();
      if( t!=null) {
        offset = t.getOffset();
        line = t.getLine();
        column = t.getColumn();
      }        
      llkMain.error( "Uncaught execption", e, offset, line, column);
      graph = null;
      return null;
    } finally {
      // Dot coordinate mode is process-wide factory state switched on by a bb attribute, so it is
      // switched off here, whether or not the graph was built.
      dotModeOff();
    }

    // Stats use the line of the last consumed token as the line count, and sizes are divided by
    // 1e6 to give megabytes; for example, 5000 lines in 0.25 sec prints a rate of 20000 lines/sec.
    if( verbose) {
      timer.stop();
      String name = TextUtil.fileName( llkMain.getFilename());
      int lines = LT0().getLine();
      System.err.println( Sprint.f(
        " * %-32s: %6d lines in %8.2f (sec)=%8.2f (lines/sec), used/total size=%.1f/%.1f (M)")
      .a( name).a( lines).a( timer.elapsed()).a( lines/timer.elapsed())
      .a( timer.size()/1e6).a( timer.totalSize()/1e6f)
      .end());
    }

    return graph;
  }

  /**
   * Gives the line of the last consumed token, so it only reflects how far parsing got.
   */
  public int getLineCount() {
    return LT0().getLine();
  }

  /**
   * Null until DotGrammar has built the root, and null again after any failed parse.
   */
  public IDotGraph getGraph() {
    return graph;
  }
  
  /**
   * Every attribute goes through setAttrFromString, and a null list does nothing, so callers can
   * pass an optional list directly. The table may be a graph, a vertex, an edge or a default
   * table.
   */
  private void setAttrs( IAttrTable table, List attrs) {
    if( attrs==null) {
      return;
    }
    // Attributes are set from their string form. A bb attribute
    // on the root graph means the drawing already has fixed
    // coordinates, so switch to dot coordinate mode.
    
    int max = attrs.size();
    for( int i=0; i<max; i++) {
      ASTAttribute attribute = (ASTAttribute) attrs.get(i);
      String name = attribute.getName();
      table.setAttrFromString( name, attribute.getAttrValue());

      // The bb test looks only at stack depth, so it fires for any table set while no subgraph
      // body is open. getAttr must then give back the converted Rectangle2D, and its height
      // becomes the maximum y; a height of 300 calls dotModeOn(300).
      if( graphStack.size()==1 && name.equals("bb")) {
        Rectangle2D bbox = (Rectangle2D) table.getAttr( "bb");
        if( bbox!=null) {
          if( VERBOSE) {
            System.err.println( NAME+".setAttrs(): "+
            "name="+name+","+"bbox="+bbox);
          }
          dotModeOn( bbox.getHeight());
        }
      }  
    }
  }
  
  /**
   * Both factories get the same maximum y, so converted points and routes use one frame.
   */
  private void dotModeOn( double maxy) {
    // Switch points and routes to dot coordinates
    // using the given maximum y.
    PointFactory.dotModeOn( maxy);
    RouteFactory.dotModeOn( maxy);
  }

  // Switch points and routes back from dot coordinates
  private void dotModeOff() {
    PointFactory.dotModeOff();
    RouteFactory.dotModeOff();
  }
  
  
  private String getAnonymousName( String prefix) {
    return prefix+(++AnonymousCount);
  }
  
  /**
   * Lists the stack from the root at index 0 upward, one line per graph; it is used only inside
   * error messages.
   */
  private String sprintGraphStack( String indent) {
    StringBuffer buf = new StringBuffer();
    for( int i=0; i<graphStack.size(); i++) {
      buf.append( indent+"i="+i+": "+graphStack.get(i)+"\n");
    }
    return buf.toString();
  }

  // -- END JZGRAPH API
  // ==========================================================




  public DotParser(ILLKParserInput input, ILLKMain main) {
    // llkReset runs last because it needs llkInput to be set already.
    llkInput = input;
    llkMain = main;
    llkReset();
  }

  public DotParser(ILLKLexer lexer, ILLKMain main) {
    this( new LLKParserInput( lexer), main);
  }

  /**
   * Rewinds the input and starts a fresh AST tree; graph and AnonymousCount keep their values.
   */
  public void llkReset() {
    llkInput.reset();
    llkTree = new LLKTree();
  }
  
  // Token types below are the numeric codes produced by DotLexer.
  public final ASTDotGrammar DotGrammar() throws LLKParseException {
    
    String name = null;
    // unit keeps the top AST node reachable after the method returns.
    ASTDotGrammar llkThis = new ASTDotGrammar(36); unit = llkThis;
    
    int type;
    boolean strict = false;
    // Each rule opens its AST node before parsing its children so they attach beneath it, and
    // closes it afterwards; the boolean passed to close is true unless GraphObject decides
    // otherwise.
    llkTree.open( llkThis);
    
    // An optional leading token 4 only changes which type code the next keyword yields.
    if( (LA1()==4)) {
      llkInput.consume();
      strict = true;
    }

    // Token 6 gives type 2, or 4 after token 4; token 5 gives type 1, or 3 after token 4; any
    // other token fails the parse.
    if( (LA1()==6)) {
      llkInput.consume();
      type = strict ? 4 : 2;
    }
    else if( (LA1()==5)) {
      llkInput.consume();
      type = strict ? 3 : 1;
    }
    else {
      throw _parseException( "Unexpected token");
    }

    // These are the same three tokens name() accepts, so a graph name is optional.
    switch( LA1()) {
      case 27 :
      case 33 :
      case 35 :
        name = name();
        break;

      default:
        break;  
    }
      
    // The root is created and pushed only after the header, so every statement in the body finds
    // it at index 0 of the stack.
    llkThis.init(name, type);
    graph = new DotGraph(type, name);
    graphStack = new Stack();
    graphStack.push( graph);

    // Token 10 opens the body and token 11, matched below, closes it; SubGraph uses the same pair.
    llkInput.match(10);
    
    // An empty body is skipped here.
    switch( LA1()) {
      // These tokens are exactly those that can start a Statement, so the list must change
      // together with the one in Statements.
      case 6 :
      case 7 :
      case 8 :
      case 9 :
      case 10 :
      case 27 :
      case 33 :
      case 35 :
        Statements();
        break;

      default:
        break;  
    }
    
    // After the root is popped, any graph still on the stack means a push had no matching pop;
    // graph is nulled and the parse fails.
    graphStack.pop();
    if( graphStack.size()!=0) {
      graph = null;
      throw new LLKParseException( 
        "ASSERT: graphStack.size()==0: size="+graphStack.size()
        +"\n"+sprintGraphStack("\t"));
    }
    // The stack is dropped here, so no rule that reads it may run after this point.
    graphStack = null;

    // The closing token is checked only after the graph is complete, but a mismatch still makes
    // parse return null.
    llkInput.match(11);
    llkTree.close( llkThis, true);
    return llkThis;
  }

  /**
   * Collects every vertex named in the body, including those from nested subgraphs and edge
   * chains, into a HashSet so repeats collapse. SubGraph returns this set as the endpoint set of
   * an edge.
   */
  public final Set Statements() throws LLKParseException {
    ASTStatements llkThis = new ASTStatements(37);
    Set ret = new HashSet();
    
    llkTree.open( llkThis);
    boolean _cnt1 = false;
    for (;;) {
      switch( LA1()) {
        case 6 :
        case 7 :
        case 8 :
        case 9 :
        case 10 :
        case 27 :
        case 33 :
        case 35 :
          Statement(ret);
          // Token 19 after a statement is optional and is skipped.
          if( (LA1()==19)) {
            llkInput.consume();
          }
          _cnt1=true;
          continue;

        default:
          // A body may be empty, as in "subgraph s { }".
          if (!_cnt1 && LA1()!=11) throw _parseException( "()+ expected at least one occuence");
      }
      break;
    }
    llkTree.close( llkThis, true);
    return ret;
  }

  /**
   * Tokens 6, 8 and 9 lead into AttributeStatement, which accepts the same three. Otherwise a
   * second token of lookahead separates a body-level attribute from a node or edge: 16 is what
   * Attribute expects after a name, and 21 is what StringLiteral uses to join pieces.
   */
  public final void Statement( Set vertices) throws LLKParseException {
    
    ASTAttribute attr = null;
    ASTStatement llkThis = new ASTStatement(38);
    
    llkTree.open( llkThis);
    switch( LA1()) {
      case 6 :
      case 8 :
      case 9 :
        AttributeStatement();
        break;

      default:
        if((( (LA1()==27) || (LA1()==33) || (LA1()==35)) && ( (LA(2)==16) || (LA(2)==21)))) {
          attr = Attribute();
          // The attribute goes to the innermost open graph. Because it is set as soon as it is
          // read, a subgraph's rank only counts in later NodePort checks once this statement has
          // run.
          IDotGraph g = (IDotGraph) graphStack.peek();
          List attrs = new ArrayList();
          attrs.add( attr);
          setAttrs( g, attrs);
        }
        else if((llkGetBit(LA1(), _TokenSet0.bitset))) {
          GraphObject(vertices);
        }
        else {
          throw _parseException( "Unexpected token");
        }
        
        break;
    }
    llkTree.close( llkThis, true);
  }

  /**
   * A statement is either a subgraph or a node, each optionally followed by a chain of EdgeRHS
   * steps. Each step uses the previous destination set as its source, so "a -> b -> c" makes a-b
   * and then b-c. Every vertex touched is added to the caller's set, and an attribute list after a
   * chain is applied to every edge the chain made.
   */
  public final void GraphObject( Set vertices) throws LLKParseException {
    
    ASTEdgeStatement e = null;
    ASTEdgeRHS rhs = null;
    IVertex v = null;
    
    boolean isedge=false;
    List attrs = null;
    List edges = new ArrayList();
    e = new ASTEdgeStatement(40);
    
    llkTree.open( e);
    switch( LA1()) {
      case 7 :
      case 10 :
        {
          Set src = SubGraph();
          vertices.addAll( src);
          // For a subgraph the chain is optional; without one, isedge stays false and the subgraph
          // alone is the statement.
          if((      
            
            LA1()==22 || LA1()==23)) {
            boolean _cnt2 = false;
            for (;;) {
              if( LA1()==22 || LA1()==23) {
                rhs = EdgeRHS(src);
                src = rhs.getVertices();
                vertices.addAll( src);
                edges.addAll( rhs.getEdges());
              } else {
                if (!_cnt2) throw _parseException( "()+ expected at least one occuence");
                break;
              }
              _cnt2=true;
            }
            if( (LA1()==12)) {
              attrs = Attributes();
            }
            isedge = true;
            
          }
          
          break;
        }
      default:
        {
          // For a node statement, exactly one of this node and the enclosing edge statement is
          // closed with true, depending on whether edges followed.
          ASTNodeStatement llkThis = new ASTNodeStatement(39);
          
          llkTree.open( llkThis);
          v = NodePort();
          vertices.add( v);
          switch( LA1()) {
            case 22 :
            case 23 :
              {
                Set src = new HashSet();
                src.add(v);
                boolean _cnt4 = false;
                for (;;) {
                  if( LA1()==22 || LA1()==23) {
                    rhs = EdgeRHS(src);
                    src = rhs.getVertices();
                    vertices.addAll( src);
                    edges.addAll( rhs.getEdges());
                  } else {
                    if (!_cnt4) throw _parseException( "()+ expected at least one occuence");
                    break;
                  }
                  _cnt4=true;
                }
                if( (LA1()==12)) {
                  attrs = Attributes();
                }
                isedge = true;
                
                break;
              }
            case 12 :
              {
                attrs = Attributes();
                // A plain node statement puts its attributes on the vertex itself. Repeats such as
                // "a [x=1]; a [y=2]" resolve to the same vertex and add to it.
                setAttrs( v, attrs);
                break;
              }
            default:
              break;  
          }
          boolean _create=!isedge;
          llkTree.close( llkThis, _create);
          break;
        }
    }
    boolean _create=isedge;
    llkTree.close( e, _create);
    // attrs is null when no list followed the chain; setAttrs then returns at once.
    if( isedge) {
      // Apply attributes to all edges
      for( int i=edges.size()-1; i>=0; i--) {
        setAttrs( (IEdge) edges.get(i), attrs);
      }
    }
  }

  /**
   * A leading token 8 gives type 7 and targets the innermost graph's vertex attribute table. Token
   * 9 gives type 5 and targets its edge attribute table. Otherwise token 6 is required, giving
   * type 1, the graph itself. Inside a subgraph body these defaults land on the subgraph.
   */
  public final void AttributeStatement() throws LLKParseException {
    ASTAttributeStatement llkThis = new ASTAttributeStatement(41);
    
    int type;
    llkTree.open( llkThis);
    switch( LA1()) {
      case 8 :
        llkInput.consume();
        type = 7;
        break;

      case 9 :
        llkInput.consume();
        type = 5;
        break;

      default:
        llkInput.match(6);
        type = 1;
    }
    
    List attrs = Attributes();
    llkThis.init( type);
    // An empty list, as in "[]", sets nothing; the default branch only guards against a type
    // outside the three above.
    if( attrs.size()>0) {
      IDotGraph g = (IDotGraph) graphStack.peek();
      switch(type) {
        case 1:
          setAttrs( g, attrs);
          break;
          
        case 5:
          setAttrs( ((IGraph)g).getEdgeAttrTable(), attrs);
          break;
          
        case 7:
          setAttrs( ((IGraph)g).getVertexAttrTable(), attrs);
          break;
          
        default:
          throw new LLKParseException( "AttributeStatement(): "+
            "Invalid type: "+type);
      }
    }    

    llkTree.close( llkThis, true);
  }

  /**
   * Reads one or more bracket groups opened by token 12 and closed by token 13, each with zero or
   * more attributes and an optional token 17 after each one. All groups merge into one list in
   * order, so "[a=1][b=2]" gives two entries; no group at all fails.
   */
  public final List Attributes() throws LLKParseException {
    
    ASTAttribute attr = null;
    List ret = new ArrayList();
    boolean _cnt1 = false;
    for (;;) {
      if( (LA1()==12)) {
        llkInput.consume();
        for (;;) {
          if((      LA1()==27 || LA1()==33 || LA1()==35)) {
            attr = Attribute();
            ret.add( attr);
            if( (LA1()==17)) {
              llkInput.consume();
            }
          } else {
            break;
          }
          
        }
        llkInput.match(13);
      } else {
        if (!_cnt1) throw _parseException( "()+ expected at least one occuence");
        break;
      }
      _cnt1=true;
    }
    return ret;
  }

  /**
   * The value goes through literal(), so it may be a joined string, a number-like token or a
   * single character.
   */
  public final ASTAttribute Attribute() throws LLKParseException {
    ASTAttribute llkThis = new ASTAttribute(42);
    
    llkTree.open( llkThis);
    String name = name();
    llkInput.match(16);
    String value = literal();
    llkThis.init(name, value);
    llkTree.close( llkThis, true);
    return llkThis;
  }

  /**
   * Reads a name and an optional port introduced by token 18 or 20. The port is used only when a
   * new vertex is created here; for a vertex that already exists, the parsed port is not applied
   * to it.
   */
  public final IVertex NodePort() throws LLKParseException {
    IVertexPort port = null;
    ASTNodePort llkThis = new ASTNodePort(43);
    
    llkTree.open( llkThis);
    String name = name();
    if((      LA1() == 18 
      || LA1() == 20)) {
      port = Port(llkThis);
    }

    llkTree.close( llkThis, true);
    llkThis.setName( name);

    // Look up the vertex in the root graph and create it
    // in the current graph if it does not exist yet.
    IDotGraph g = (IDotGraph) graphStack.get(0);
    IVertex ret = g.findVertex( name);
    IDotGraph current = (IDotGraph) graphStack.peek();
    if (ret == null) {
      ret = current.newVertex( name, port, null);
    } else if (current != g) {
      // A vertex of the root or of a plain grouping (neither ranked nor a cluster) named again in
      // a subgraph moves into it, since each vertex is listed by one graph: "a; {rank=same; a b}"
      // and "x -> {a c}; {rank=same; a b}" put a in the rank=same subgraph.
      IDotGraph holder = holderOf( g, ret);
      if (holder != current && (holder == g || !holder.isCluster() && holder.getAttrString( "rank") == null)) {
        // The vertex is removed from its old holder before being added to the current graph, which
        // keeps it listed by one graph only.
        holder.removeVertex( name);
        current.addVertex( ret);
      }
    }

    return ret;
  }

  /** @return The graph at or below g that lists v, or null. */
  private static IDotGraph holderOf( IDotGraph g, IVertex v) {
    if (g.getVertex( v.getName()) == v) return g;
    List subs = g.getSubGraphs();
    for (int i = 0; i < subs.size(); i++) {
      IDotGraph ret = holderOf( (IDotGraph) subs.get(i), v);
      if (ret != null) return ret;
    }
    return null;
  }

  /**
   * Accepts a location (token 18) and an angle (token 20) in either order, each at most once,
   * filling a new VertexPort.
   */
  public final IVertexPort Port(ASTNodePort nodeport) throws LLKParseException {
    
    IVertexPort ret = new VertexPort();
    
    if( (LA1() == 18)) {
      PortLocation(ret);
      if( (LA1()==20)) {
        PortAngle(ret);
      }
      
    }
    else if((LA1()==20)) {
      PortAngle(ret);
      if( (LA1()==18)) {
        PortLocation(ret);
      }
      
    } else {throw _parseException( "Unexpected token");}
    
    return ret;
  }

  /**
   * After token 18 comes either a bracketed pair, token 14 literal 17 literal 15, stored as both
   * coordinates, or a single literal stored with a null second part.
   */
  public final void PortLocation(IVertexPort port) throws LLKParseException {
    
    llkInput.match(18);
    switch( LA1()) {
      case 14 :
        {
          llkInput.consume();
          String s1= literal();
          llkInput.match(17);
          String s2= literal();
          llkInput.match(15);
          port.setLocation( s1, s2);
          break;
        }
      default:
        {
          String s1= literal();
          port.setLocation( s1, null);
        }
    }
  }

  public final void PortAngle(IVertexPort port) throws LLKParseException {
    
    llkInput.match(20);
    String s= literal();
    port.setAngle( s);
  }

  /**
   * Token 22 gives op 5 and token 23 gives op 6, which also adds each reverse edge. Edges form the
   * cross product of source and destination in the innermost open graph: 2 sources and 3
   * destinations make 6 edges, or 12 with op 6. HashSet iteration sets the creation order, not the
   * source text. The destination set comes back as the next source.
   */
  public final ASTEdgeRHS EdgeRHS( Set src) throws LLKParseException {
    
    int op;
    IVertex v = null;
    ASTEdgeRHS llkThis = new ASTEdgeRHS(44);
    
    llkTree.open( llkThis);
    
    if( (LA1()==22)) {
      llkInput.consume();
      op = 5;
    }
    else if((LA1()==23)) {
      llkInput.consume();
      op = 6;
    } else {throw _parseException( "Unexpected token");}
    
    Set dest;
    switch( LA1()) {
      case 7 :
      case 10 :
        dest = SubGraph();
        break;

      default:
        v = NodePort();
        dest = new HashSet();
        dest.add( v); 
        break;
    }
    
    // The node is closed before edges are made, so its position is ready for the null-vertex
    // errors below.
    llkTree.close( llkThis, true);
    
    IDotGraph g = (IDotGraph) graphStack.peek();
    List edges = new ArrayList();
    Iterator its = src.iterator();
    Iterator itd;
    IVertex sv, dv;
    IEdge e;
    while( its.hasNext()) {
      sv = (IVertex) its.next();
      if( sv==null) {
        throw new LLKParseError( "Source vertex is null", null, 
          llkThis.getOffset(), llkThis.getLine(), llkThis.getColumn());
      }
      itd = dest.iterator();
      while( itd.hasNext()) {
        dv = (IVertex) itd.next();
        if( dv==null) {
          throw new LLKParseError( "Destination vertex is null", null, 
            llkThis.getOffset(), llkThis.getLine(), llkThis.getColumn());
        }
        e = ((IGraph)g).newEdge( sv, dv);
        edges.add(e);
        if( op==6) {
          // Also add the reverse edge
          e = ((IGraph)g).newEdge(dv, sv);
          edges.add(e);
        }  
      }
    }
    llkThis.init( dest, edges);
    return llkThis;
  }

  /**
   * Has three forms: token 7 then a body, which is anonymous; token 7, an identifier and an
   * optional body; or a bare body. Each body pushes a new child of the current graph so its
   * statements land there, then pops it. A named form without a body refers to an existing
   * subgraph found from the root and yields all its vertices; if none is found, the parse fails.
   */
  public final Set SubGraph() throws LLKParseException {
    
    Set vset=null;
    ASTSubGraph llkThis = new ASTSubGraph(45);
    IDotGraph g = null;

    llkTree.open( llkThis);
    if( (LA1()==7)) {
      llkInput.consume();
      if( (LA1()==10)) {
        llkInput.consume();
        
        // Support anonymous subgraph creation
        String name = getAnonymousName("_graph");
        llkThis.setName( name);
        IDotGraph parent = (IDotGraph) graphStack.peek();
        g = parent.newGraph( name);
        graphStack.push( g);
        vset = Statements();
        graphStack.pop();
        
        llkInput.match(11);
      }
      else if((LA1()==35)) {
        llkInput.consume();
        // After consume, LT0 is the identifier just read.
        String name = LT0().getText();
        llkThis.setName( name);
        
        if( (LA1()==10)) {
          llkInput.consume();
          IDotGraph parent = (IDotGraph) graphStack.peek();
          g = parent.newGraph( name);
          graphStack.push( g);
          vset = Statements();
          graphStack.pop();
          
          llkInput.match(11);
        }
        if( vset==null) {
          // Without a body, use the vertices of the existing subgraph
          g = (IDotGraph) graphStack.get(0);
          g = g.findSubGraph( name);
          if( g==null) {
            throw new LLKParseError( 
              "Subgraph not found: name="+name
              +sprintGraphStack("\t"));
          }
          vset = g.allVertices();
        }  
        
      } else {throw _parseException( "Unexpected token");}
      
    }
    else if((LA1()==10)) {
      llkInput.consume();
      
      // Support anonymous subgraph creation
      String name = getAnonymousName("_graph");
      llkThis.setName( name);
      IDotGraph parent = (IDotGraph) graphStack.peek();
      g = parent.newGraph( name);
      graphStack.push( g);
      vset = Statements();
      graphStack.pop();
      
      llkInput.match(11);
    } else {throw _parseException( "Unexpected token");}
    
    llkTree.close( llkThis, true);
    return vset;
  }

  /**
   * Token 33 goes through StringLiteral so joined pieces become one name, tokens 35 and 27 give
   * their text, and anything else fails inside match(27).
   */
  public final String name() throws LLKParseException {
    
    String ret;
    switch( LA1()) {
      case 33 :
        ret = StringLiteral();
        break;
      case 35 :
        llkInput.consume();
        ret = LT0().getText();
        break;
      default:
        llkInput.match(27);
        ret = LT0().getText();
    }
    return ret;
  }

  /**
   * Joins string pieces linked by token 21, so pieces "ab" and "cd" give "abcd"; the initial empty
   * value is always overwritten.
   */
  public final String StringLiteral() throws LLKParseException {
    String ret = "";
    
    llkInput.match(33);
    ret = LT0().getText();
    for (;;) {
      if( (LA1()==21)) {
        llkInput.consume();
        llkInput.match(33);
        ret += LT0().getText();
      } else {
        break;
      }
      
    }
    return ret;
  }

  /**
   * Tokens 27 and 35 give their text, token 33 a joined string, and token 34 its numeric value as
   * one character, so 65 gives "A"; anything else must be token 26.
   */
  public final String literal() throws LLKParseException {
    
    String ret=null;
    switch( LA1()) {
      case 27 :
        llkInput.consume();
        ret = LT0().getText();
        break;
      case 34 :
        llkInput.consume();
        ret = ""+((char)LT0().getValue());
        break;
      case 35 :
        llkInput.consume();
        ret = LT0().getText();
        break;
      case 33 :
        ret = StringLiteral();
        break;
      default:
        llkInput.match(26);
        ret = LT0().getText();
    }
    return ret;
  }
  
  /**
   * Token type n sits in word n>>5 at bit n&31, so these two words cover types 0 to 63; it is read
   * through llkGetBit.
   */
  protected static final class _TokenSet0 {
    public static final boolean inverted = false;
    public static final int start = 0;
    public static final int end = 2;
    public static final int[] bitset = {0x8000480,0xa};
  }
  
  public ILLKParserInput llkGetInput() {
    return llkInput;
  }
  
  /**
   * Indexes TOKEN_NAMES directly, so a type outside the array throws.
   */
  public final String llkGetTokenName( final int type) {
    return ILLKDotParser.TOKEN_NAMES[type];
  }
  
  public final int LA0() {
    return llkInput.LA0();
  }
  
  /**
   * Type of the next, still unconsumed token, which every decision above tests before consuming.
   */
  public final int LA1() {
    return llkInput.LA1();
  }
  
  public final int LA( final int n) {
    return llkInput.LA( n);
  }
  
  /**
   * The token most recently consumed; the rules read text and values from it right after consume
   * or match.
   */
  public final ILLKToken LT0() {
    return llkInput.LT0();
  }
  
  public final ILLKToken LT1() {
    return llkInput.LT1();
  }
  
  public final ILLKToken LT( final int n) {
    return llkInput.LT( n);
  }
  
  public final void llkEnableContext( final String context) {
    llkInput.enableContext( context);
  }
  
  public final void llkDisableContext( final String context) {
    llkInput.disableContext( context);
  }

  public final void  consume() {
    llkInput.consume();
  }

  public final void  consume( final int n) {
    llkInput.consume( n);
  }
  
  public char[] llkGetSource() {
    return llkInput.getSource();
  }
  
  public String llkGetSource(ILLKToken t) {
    return llkInput.getSource( t.getOffset(), t.getEnd());
  }
  
  public String llkGetSource( final int start, final int end) {
    return llkInput.getSource( start, end);
  }
  
  // Token type 0 marks the end of input.
  public final void llkConsumeUntil( final int c) throws LLKParseError {
    int la1 = LA1();
    if( la1!=0) {
      llkInput.consume();
      for( ;(la1=LA1())!=c && la1!=0; ) {
        llkInput.consume();
      }
    }
  }

  /**
   * Like the single-stop form, this skips the current token first and leaves the found stop token
   * unconsumed.
   */
  public final void llkConsumeUntil( final int[] stops) throws LLKParseError {
    int la1 = LA1();
    if( la1!=0) {
      llkInput.consume();
      for( ;(la1=LA1())!=0;) {
        for( int i=0; i<stops.length; i++) {
          if( la1==stops[i]) {
            // FOUND
            return;
          }
        }
        llkInput.consume();
      }
    }
  }

  /**
   * With inverted set, it stops at the first token within the vocabulary whose bit is clear,
   * instead of one whose bit is set.
   */
  public final void llkConsumeUntil( final int[] bitset, boolean inverted) throws LLKParseError {
    int la1 = LA1();
    if( la1!=0) {
      llkInput.consume();
      for( ;(la1=LA1())!=0;) {
        if( (inverted ? llkGetBitInverted( la1, bitset)
            : llkGetBit( la1, bitset))) {
          // FOUND
          return;
        }
        llkInput.consume();
      }
    }
  }

  public void uponEOF() {
  }
  
  public void llkError( final String msg) throws LLKParseException {
    throw _parseException( msg);
  }
  
  /**
   * The message names the next token (LT1), the one that could not be matched, rather than the
   * last consumed one; its offset is mapped through the locator to a source location.
   */
  protected LLKParseException _parseException(String msg) {
    ILLKToken t = LT1();
    return new LLKParseException(
      msg+": "+t.toString( ILLKDotParser.TOKEN_NAMES, llkInput.getSource()),
      llkInput.getLocator().mapLocation( 
        llkInput.getLocation(t.getOffset())));
  }
  
  // -- syntax predicate method --
  
  protected final boolean _synMark() {
    llkInput.mark();
    return true;
  }
  
  /**
   * Returns its argument after rewinding, so the outcome of a trial match outlives the rewind.
   */
  protected final boolean _synRewind( boolean b) {
    llkInput.rewind();
    return b;
  }

  /**
   * Every _synMatch and _synMatchNot variant consumes only when it returns true.
   */
  protected final boolean _synMatch( final int type) {
    if( LA1() != type) {
      return false;
    }
    llkInput.consume(); 
    return true;
  }

  /**
   * Consumes any token other than type, including the end token 0 when type is not 0.
   */
  protected final boolean _synMatchNot( final int type) {
    if( LA1() == type) {
      return false;
    }
    llkInput.consume(); 
    return true;
  }

  /**
   * Both bounds are inclusive: with first 5 and last 9, types 5 through 9 match.
   */
  protected final boolean _synMatch( int first, int last) { 
    int c = LA1();
    if( c>=first && c<=last) {
      llkInput.consume(); 
      return true;
    }
    return false;
  }

  protected final boolean _synMatchNot( int first, int last) { 
    int c = LA1();
    if( c<first || c>last) {
      llkInput.consume(); 
      return true;
    }
    return false;
  }

  protected final boolean _synMatch( final int[] bset) {
    if( llkGetBit( LA1(), bset)) {
      llkInput.consume(); 
      return true;
    }
    return false;
  }

  protected final boolean _synMatchNot( final int[] bset) {
    if( llkGetBitInverted( LA1(), bset)) {
      llkInput.consume(); 
      return true;
    }
    return false;
  }

  //----------------------------------------------------------------------
  
  /**
  * Returns true if the given bit is set in the given set.
  */
  protected static final boolean llkGetBit( int n, final int[] bset) {
    // MODMASK is 0xffffffff >>> 27, which is 31. Negative n is rejected before the shift reuses n
    // as the word index, and a word beyond the array counts as clear; n=33 tests bit 1 of bset[1].
    final int mask = n & ILLKConstants.MODMASK;
    if( n<0 || (n >>=ILLKConstants.LOGBITS)>=bset.length || (bset[n] & (1<<mask)) == 0) {
      return false;
    }
    return true;
  }
  
  /**
  * Returns true if the given token type is within the vocabulary
  * and not contained in the given set.
  */
  protected static final boolean llkGetBitInverted( int n, final int[] bset) {
    // True only for 0 <= n < 54 whose bit is clear, with words past the array counting as clear;
    // n=40 tests bit 8 of bset[1].
    final int mask = n & ILLKConstants.MODMASK;
    if( n>=0 && n<_INPUT_VOCAB_SIZE 
      && ((n >>= ILLKConstants.LOGBITS)>=bset.length || (bset[n] & (1<<mask)) == 0)) {
      return true;
    }
    return false;
  }  
} // END CLASS
