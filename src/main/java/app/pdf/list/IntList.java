/*
 * Raw ArrayList with no added members, so elements need casting when read.
 */
package app.pdf.list;

import java.util.ArrayList;

public final class IntList extends ArrayList {
}
