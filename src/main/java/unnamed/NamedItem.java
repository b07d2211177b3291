/*
 * Serializable name and id pair; UnsignedRes.UnsignedItem extends it unchanged.
 */
package unnamed;

import java.io.Serializable;

public class NamedItem implements Serializable
{

    public String name;
    public String id;
}
