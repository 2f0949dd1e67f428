package FenlaVia;

import java.io.Serializable;

/**
 * PatchContainerEvent
 */
public class PatchContainerEvent implements Serializable {

    /**
     * One port change of a patch container: Input selects the input or output side, PortIndex the
     * position, Add whether it was added or removed.
     */
    public boolean Add;
    public boolean Input;
    public int PortIndex;

    /**
     * PatchContainerEvent constructor
     * @param Input     Input or output port
     * @param PortIndex port index
     * @param Add       add or remove
     */
    public PatchContainerEvent(boolean Input, int PortIndex, boolean Add) {
        this.Input = Input;
        this.PortIndex = PortIndex;
        this.Add = Add;
    }

}
