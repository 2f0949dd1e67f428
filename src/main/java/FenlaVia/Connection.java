package FenlaVia;

import java.io.Serializable;

/**
 * Connection
 */
public class Connection implements Serializable {

    /**
     * A link from one patch's port to another's; ports are identified by patch ID plus port ID.
     */
    public int PatchFrom;
    public int PatchTo;
    public int PortFrom;
    public int PortTo;

    /**
     * Connection constructor
     * @param PatchFrom from patch ID
     * @param PortFrom  from patch port ID
     * @param PatchTo   to patch ID
     * @param PortTo    to patch port id
     */
    public Connection(int PatchFrom, int PortFrom, int PatchTo, int PortTo) {
        // The constructor argument order (PatchFrom, PortFrom, PatchTo, PortTo) differs from the
        // field declaration order.
        this.PatchFrom = PatchFrom;
        this.PortFrom = PortFrom;
        this.PatchTo = PatchTo;
        this.PortTo = PortTo;
    }

}
