package sf.jzgraph.dot.impl;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.PseudoRandom;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.SystemWatch;
import sf.blacksun.util.text.TextUtil;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IDotParser;
import sf.jzgraph.IGraphRenderer;
import sf.jzgraph.IVertex;
import sf.jzgraph.impl.GraphPanel;
import sf.jzgraph.impl.ToDotVisitor;
import sf.jzgraph.llk.parser.DotLexer;
import sf.jzgraph.llk.parser.DotParser;
import sf.jzgraph.llk.parser.SimpleLLKMain;

/**
 * A reimplementation of the AT&amp;T Dot layout.
 */
public class Dot
{
    /** Name of this class. */
    private final static String NAME = "Dot";
    /** The java package of this object, formated in a standard way. */
    private final static String PACKAGENAME = "sf.jzgraph.dot.impl";
    /** The java class name of this object, formated in a standard way. */
    private final static String CLASSNAME = PACKAGENAME + "." + NAME;
    /** Major version number. */
    private static final int VERSION = 257;
    /** Full version name. */
    private static final String VERSIONNAME = "$"+"Revision: 1.46 $";
    private static final String USAGE
        = "java Dot [-options] <dotfile>\n";

    // user options
    private static boolean    DEBUG = false;
    public static boolean    VERBOSE = false;
    
    // *****************************************************
    // constants or tunings
    // *****************************************************
    private static final int MAXUNTANGLE = 5;

    /** Iteration limit passed to the annealing. */
    private static final int MAXANNEAL = 5;
    
    // *****************************************************
    // The options
    // ***************************************************** 
    private static Map opt = new HashMap();

    static {
        Debug.add (CLASSNAME);
    }
    
    /**
     * Assigns layout positions for the vertices and edges of a directed 
     * graph, using seed 0 and 2 passes.
     */
    public static IDotGraph dot (IDotGraph g)
    { return new Dot () . layout (g, 0, 2); }

    /**
     * Assigns layout positions for the vertices and edges of a directed 
     * graph, installing this in the graphs attributes.
     */
    public static IDotGraph dot (IDotGraph g, int seed, int passes)  
    { return new Dot () . layout (g, seed, passes); }

    /**
     * Assigns layout route for the vertices and edges of a directed 
     * graph, installing this in the graphs attributes.
     */
    public static IDotGraph dot (IDotGraph g, IVertex v)
    { return new Dot () . route (g, v, 0); }

    
    public Dot () {
    }
    
    public Dot (Map options) {
        this ();
    }
    
    public static void main (String [] args)
    {
        if (args.length == 0)  Msg.usage (USAGE);

        String [] argf = Msg.getArgs (opt, NAME, args, 
            " help=h verbose=v check debug dump seed: save: scale: passes: cell");
        if (opt.get( "help" ) != null)  Msg.usage(USAGE);
       
        if (opt.get( "debug" ) != null) {
            DEBUG = true;
            Debug.enable ("debug,test,trace");
            Debug.enable (".*");
        }
        if (opt.get( "check" ) != null)
            Debug.enable ("check");
        if (opt.get( "verbose") != null) {
            Dot.VERBOSE = true;
            Debug.enable ("verbose");
        }

        if (VERBOSE)
            System.err.println ("### "+argf.length+" files ...");

        Dot app = new Dot ();
        
        int seed = 0;
        if (opt.get("seed") != null)
        {   // use given seed
            String str = (String) opt.get("seed");
            // An empty seed value keeps the default 0.
            if (str.length() > 0)
                seed = Msg.parseInt (str, 0);
        }
        
        for (int ai=0; ai < argf.length; ai++)
        {
            String fname = argf[ai];
            
            IDotParser parser = null;
            if (fname.endsWith(".dot"))
                parser = parseDotFile(fname);
            else if (fname.endsWith(".xml"))
                parser = parseXmlFile(fname);
            else {
                Msg.err ("Invalid file extension, expected .dot or .xml: "+fname);
                continue;
            }
            // A file that fails to open yields a null parser and is skipped.
            if (parser == null)
                continue;
            IDotGraph g = parser.getGraph ();
            if (opt.get( "dump") != null) {
                System.err.println (ToDotVisitor.sprint(parser.getGraph(), ""));
            }

            // main dot code starts here
            app.layout (g, seed, Msg.getOptInt (opt, "passes", 2));

            fname = Msg.getOptString (opt, "save");
            if (fname != null) {
                GraphPanel gpanel = new GraphPanel (g,
                    Msg.getOptFloat (opt, "scale", 1.0f));
                BufferedImage buf = gpanel.getImage ();
                TestUtil.saveImage (buf, fname);
                System.err.println ("Saved: "+fname+".png");
            }
        }
    }
    
    public static void setVerbose (boolean b) { VERBOSE = b; }
    
    public static DotParser parseDotFile (String fpath)
    {
        // normalize the path name
        fpath = TextUtil.normalizeFilePath (fpath);

        SystemWatch timer = new SystemWatch ();
        DotParser parser = null;
        try
        {
            SimpleLLKMain main = new SimpleLLKMain ();
            char[] source = main.readFile (fpath);
            parser = new DotParser (new DotLexer (source, main), main);
            // The timer starts after the file is read, so the reported rate covers parsing only.
            timer.start ();
            // A file that fails to parse is reported by the parser and skipped.
            if (parser.parse () == null)
                return null;
        }
        catch ( FileNotFoundException e ){
            Msg.err ("File "+fpath+" not found.");
        }
        catch (Exception e) {
            // Parse errors are reported by parse() itself; this logs other failures, such as a
            // file that can't be read.
            String m = (parser != null)  ?  parser.getLineCount() + ""  :  "";
            Msg.err (m, e);
        }
        finally {
              timer.stop ();
        }

        if (parser == null)
            return null;
        int lines = parser.getLineCount ();
        String name = TextUtil.fileName (fpath);
        if (VERBOSE)
            System.err.println (
                Sprint.f (" * %-32s: %6d lines in %8.2f (sec)=%8.2f (lines/sec), used/total size=%.1f/%.1f (M)")
                  .a (name) .a (lines) .a (timer.elapsed()) .a (lines/ timer.elapsed())
                  .a (timer.size()/1.0e6)
                  .a (timer.totalSize()/1.0e6f)
                  .end()
            );
        return parser;
    }
    
    public static IDotParser parseXmlFile (String fname) {
        return null;
    }
    
    /**
     * Main dot layout method.
     */
    public IDotGraph layout (IDotGraph g, int seed, int passes)
    {   
        SystemWatch timer = null;
        timer = new SystemWatch().start ();

        if (VERBOSE)
            System.err.println ("Dot.layout(): Vertex count="+g.allVertices().size());

        g.clearLayout ();
        
        // A positive seed is stored as a graph attribute, and a negative seed triggers the search
        // below. A seed of 0 does neither.
        if (seed > 0)
            g.setAttr ("seed", PseudoRandom.getTableID (seed));
        
        // Compute centerpoint information etc. shape
        BufferedImage bimg = new BufferedImage (10,10,BufferedImage.TYPE_BYTE_GRAY);
        // The small image only supplies a Graphics2D to the renderer and is not used afterwards.
        Graphics2D g2d = (Graphics2D) bimg.getGraphics ();
        IGraphRenderer renderer = new DotGraphRenderer (g, g2d);
        renderer.updateShape ();

        // Compute ranking
        SpanGraph dotgraph = new SpanGraph (g);
        NetworkSimplex.dotRank (
            dotgraph, g.getAttrDouble ("nslimit", 1.0), true);
        dotgraph.saveRanks ();  // save to real nodes

        // DEBUG: dump the ranking results
        if (DEBUG)
            System.err.println (dotgraph.sprintRankDebugGraph ());

        // Build the VirtualGraph
        VirtualGraph vgraph = new VirtualGraph (g);
        
        // A negative seed tries seeds 0 .. -seed-1, keeps the one with the lowest cost from
        // MinCross.dot, and stops early at cost 0. For -5, up to five orderings run before the
        // real one.
        if (seed < 0)
        {   // try -seed seeds, keep the cheapest
            int bestcost = Integer.MAX_VALUE;
            int bestseed = 0;
            for (int i=0; i<-seed; i++)
            {
                int cost = MinCross.dot (vgraph, 0, 6, i);
                if (cost < bestcost) {
                    bestcost = cost;
                    bestseed = i;
                }
                if (bestcost == 0)
                    break;
            }
            seed = bestseed;
        }
        if (VERBOSE)
            System.err.println ("Dot.layout(): seed="+seed);

        // Initial ordering
        MinCross.dot (
            vgraph, 0, 6, seed);
        vgraph.removeAux ();  // start over

        MinCross.dot (
            vgraph, 2,      // sets the flat param to 2
            6,
            seed
        );
        // bestcost starts as the cost of this first positioning.
        int bestcost = Position.dotPosition (vgraph);

        // Re-ordering and re-positioning
        if (passes > 0)
             while (--passes > 0) {
                // opt is static, so a "cell" option set through main applies to every layout in
                // this JVM.
                if (opt.get("cell") != null)
                    AnnealWithCell.dot (vgraph, MAXANNEAL);
                else
                    Anneal.dot (vgraph, 2, MAXANNEAL);
                Position.dotPosition (vgraph);
            }
        else
        {
            // Zero or negative passes land here. 0 gives maxiter 0 and no rounds; otherwise
            // -passes is capped at 20 rounds.
            int maxiter = Math.min (-passes, 20);
            for (int iter=1; iter<=maxiter; iter++ )
            {
                if (bestcost <= 0)
                    break;

                if (opt.get("cell") != null)
                    AnnealWithCell.dot (vgraph, MAXANNEAL);
                else                
                    Anneal.dot (vgraph, 2, MAXANNEAL);
                vgraph.sanityCheck ();
                MinCross.dot (vgraph, 2, 6, seed);
                int cost = Position.dotPosition (vgraph);

                if (VERBOSE)
                    System.err.println ("\n" +
                        "###\n" +
                        "### Dot.dot(): pass="+iter+", cost="+cost+"\n" +
                        "###"
                    );

                // Costs are compared only from the middle on. For passes = -10, maxiter is 10 and
                // rounds 5 to 10 compare. An equal cost ends the loop. A higher cost sets iter to
                // maxiter-1, and the loop increment then runs exactly one final round.
                if (iter >= maxiter/2)
                {   // record the best state so far
                    if (cost < bestcost)
                        bestcost = cost;
                    else if (cost == bestcost)
                        break;
                    else {
                        if (iter != maxiter)
                            iter = maxiter-1;  // get out of here and save results
                    }
                }
            }
        }
        // Saves whatever state vgraph holds after the last round that ran.
        Position.saveResult (vgraph);

        // non-virtual vertices get coordinates
        // computes centerpoint
        renderer.updateShape ();

        // place the splines using the current results kept in the
        // vnodes
        Route.dot (vgraph);

        // dump the route results
        if (VERBOSE)
            System.out.println (g.toDot ());

        if (VERBOSE)
            System.err.println (timer.stop ().toString ());
        return g;
    }
    
    public IDotGraph route (IDotGraph g, IVertex v, int seed)
    {
        return g;
    }

}
