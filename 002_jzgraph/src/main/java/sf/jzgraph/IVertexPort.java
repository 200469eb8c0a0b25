package sf.jzgraph;

/**
 * A named port of a vertex, as DOT writes it: ":name", ":(x,y)" and "#angle".
 */
public interface IVertexPort {
    String getName();
    void setLocation(String s1, String s2);
    void setAngle(String angle);
}
