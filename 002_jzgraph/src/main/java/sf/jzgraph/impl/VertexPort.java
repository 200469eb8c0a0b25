package sf.jzgraph.impl;

import sf.jzgraph.IVertexPort;

/**
 * A vertex port as DOT writes it: ":name" or ":(x,y)", with an optional "#angle".
 */
public class VertexPort implements IVertexPort {
    private static final String NAME = "VertexPort";
    
    protected String location;
    /**
     * The second coordinate of ":(x,y)", null for ":name".
     */
    protected String location2;
    protected String angle;
    
    public VertexPort() {
    }
    
    /**
     * The location, or "x,y" for a pair.
     */
    public String getName() {
        return (location2 == null) ? location : location + "," + location2;
    }
    
    public void setLocation(String s1, String s2) {
        location = s1;
        location2 = s2;
    }
    
    public void setAngle(String angle) {
        this.angle = angle;
    }
    
    public String toString() {
        return getName();
    }
}
