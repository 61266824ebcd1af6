/*
 * Runs the item code against shipped resource files: a bag's stacking, removal, saving and list
 * cursor, then recipes, a shop price list, the item table and the resource reader. Each test
 * builds its own bag through bag(), which reloads the shared item table first. Expected values
 * come from the shipped files, so the stack limit of 20 for item 0 is both what the bag tests see
 * and what the table test reads as value 5 of item 0.
 */
package com.se.game.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.base.ResourceReader;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.MidletRunner;

/** The rules the menus and shops rest on: bag, list cursor, recipes, price list, tables, reader. */
@RunWith(MidletRunner.class)
public class GoodsTest {

    /**
     * Every bag here is built the same way; only its slot count differs between tests.
     */
    static GoodsBag bag(int slots) throws Exception {
        GoodsTables.load("/goods/daoju.bin");
        GoodsBag bag = new GoodsBag(slots, 6);
        bag.init(1, 3, false);
        return bag;
    }

    @Test
    public void bagStacksUpToTheLimitThenOpensSlots() throws Exception {
        GoodsBag bag = bag(10);
        // 25 of item 0 with a limit of 20 fills slot 0 and puts the 5 left over in slot 1.
        assertTrue(bag.addItems(0, 25));
        assertEquals(2, bag.slotCount);
        assertEquals(20, bag.itemAmounts[0]);
        assertEquals(5, bag.itemAmounts[1]);
        assertEquals(2, bag.checkAdd(0, 10));
        // The 20 added first top slot 1 up from 5 to 20, and the last 5 open slot 2, for 45 in
        // all.
        bag.addItems(0, 20);
        assertEquals(3, bag.slotCount);
        assertEquals(45, bag.countOf(0));
        assertEquals(20, bag.itemAmounts[1]);
    }

    @Test
    public void bagRefusesWhatWouldFillItsLastSlot() throws Exception {
        // Item 109 is refused on its third add although the bag has three slots, so each add takes
        // a slot of its own and the last slot stays empty.
        GoodsBag bag = bag(3);
        assertTrue(bag.addItems(109, 1));
        assertTrue(bag.addItems(109, 1));
        assertEquals(0, bag.checkAdd(109, 1));
        assertFalse(bag.addItems(109, 1));
        assertEquals(2, bag.countOf(109));
    }

    @Test
    public void removalTakesFromTheLastSlotsAndReportsShortage() throws Exception {
        GoodsBag bag = bag(10);
        bag.addItems(0, 25);
        bag.addItems(9, 3);
        // 7 of item 0 come out of 20 and 5: the 5 in the later slot go first, then 2 from slot 0,
        // which leaves 18; the emptied slot closes up, so item 9 moves to slot 1.
        assertTrue(bag.removeItems(0, 7));
        assertEquals(18, bag.itemAmounts[0]);
        assertEquals(9, bag.itemIds[1]);
        // Asking for 5 of the 3 held returns false, yet the 3 are still taken and their slot is
        // closed.
        assertFalse(bag.removeItems(9, 5));
        assertEquals(0, bag.countOf(9));
        assertEquals(1, bag.slotCount);
        // a removed last slot takes its extras with it
        bag.addItems(9, 1);
        // Extras are set on the slot that the next removal empties, then checked once a new item
        // fills that slot again.
        bag.itemExtras[1] = new short[] {5};
        bag.removeItems(9, 1);
        bag.addItems(9, 1);
        assertEquals(null, bag.itemExtras[1]);
    }

    @Test
    public void bagRecordKeepsGoldSlotsAndAmounts() throws Exception {
        GoodsBag bag = bag(10);
        bag.addItems(0, 25);
        bag.addItems(109, 1);
        bag.setGold(70000);
        bag.save(9);
        bag.setGold(0);
        // A fresh bag reads record 9 back, so the gold and slots asserted below come only from the
        // saved record.
        GoodsBag back = bag(10);
        back.load(9);
        assertEquals(70000, back.getGold());
        assertEquals(3, back.slotCount);
        assertEquals(5, back.itemAmounts[1]);
        assertEquals(109, back.itemIds[2]);
    }

    @Test
    public void listCursorPagesAndFilterMapsToMatches() throws Exception {
        // Five items, one per slot, give the list ids 0, 109, 3, 9, 6 in slot order.
        GoodsBag bag = bag(10);
        bag.addItems(0, 1);
        bag.addItems(109, 1);
        bag.addItems(3, 1);
        bag.addItems(9, 1);
        bag.addItems(6, 1);
        bag.moveDown(1);
        bag.moveDown(1);
        bag.moveDown(1);
        // The third step down reaches index 3 and scrolls the page by one, so a page shows three
        // entries.
        assertEquals("scrolls once the page is full", 1, bag.offset);
        assertEquals(9, bag.getSelectedId());
        bag.moveDown(5);
        assertEquals("stops on the last entry", 4, bag.getIndex());
        bag.moveUp(1);
        assertEquals(3, bag.getIndex());
        // Filter 0 keeps ids 0, 3 and 6 and puts the cursor back at 0; getItemId gives -1 past the
        // last match.
        bag.setFilter(0);
        assertEquals(3, bag.getCapacity());
        assertEquals(0, bag.getIndex());
        bag.moveDown(1);
        assertEquals(3, bag.getSelectedId());
        assertEquals(6, bag.getItemId(0, 2));
        assertEquals(-1, bag.getItemId(0, 3));
        bag.setFilter(-1);
        assertEquals(5, bag.getCapacity());
    }

    @Test
    public void recipeChecksPartsAndConsumesThem() throws Exception {
        GoodsBag bag = bag(10);
        GoodsRecipe recipes = new GoodsRecipe("/goods/hecheng.dat");
        bag.addItems(9, 3);
        // Recipe 0 holds 8 as its value 1.
        assertEquals(8, recipes.getValue(0, 1));
        // Three of item 9 cover one batch but not two, and one batch uses two, leaving 1.
        assertTrue(recipes.hasParts(bag, 0, 1));
        assertFalse(recipes.hasParts(bag, 0, 2));
        recipes.consumeParts(bag, 0, 1);
        assertEquals(1, bag.countOf(9));
        assertTrue(recipes.hasSpace(bag, 0, 1));
        // A one-slot bag has no free slot to spare, so there is no room for the result.
        assertFalse(recipes.hasSpace(bag(1), 0, 1));
    }

    @Test
    public void priceListChargesAndRefunds() throws Exception {
        GoodsBag bag = bag(10);
        GoodsPriceList shop = new GoodsPriceList("/goods/shop0.bin");
        shop.init(1, 6, false);
        bag.setGold(25);
        // The numbers fit a price of 10 for item 0 scaled by the second argument as a percentage:
        // two at 100 cost 20 of the 25 gold, three would need 30, and two refunded at 50 give back
        // 10.
        assertTrue(shop.canAfford(2, 100));
        assertFalse(shop.canAfford(3, 100));
        shop.buy(bag, 2, 100);
        assertEquals(5, bag.getGold());
        assertEquals(2, bag.countOf(0));
        shop.refund(bag, 2, 50);
        assertEquals(15, bag.getGold());
        assertEquals(0, bag.countOf(0));
        shop.moveDown(5);
        assertEquals(109, shop.getSelectedId());
    }

    @Test
    public void tableLoadsNamesAndRows() throws Exception {
        GoodsTables.load("/goods/daoju.bin");
        assertEquals("止血散", GoodsTables.getName(0, 1));
        assertEquals(100, GoodsTables.getValue(109, 3));
        assertEquals(20, GoodsTables.getValue(0, 5));
        // The table can have empty rows; row 50 is null.
        assertEquals(null, GoodsTables.table.rows[50]);
    }

    @Test
    public void readerDecodesCompactIntsStringsAndLittleEndian() throws Exception {
        // The private stream field is swapped by reflection, so the reads that follow take their
        // bytes from the array and not from the named path.
        ResourceReader in = new ResourceReader("/none");
        Field stream = ResourceReader.class.getDeclaredField("in");
        stream.setAccessible(true);
        stream.set(in, new ByteArrayInputStream(new byte[] {5, (byte) 0xFF, 0, (byte) 0xC8, 1, (byte) 0x81, 2,
            0x34, 0x12, 0x78, 0x56, 0x34, 0x12, 3, 'a', ' ', 'b'}));
        assertEquals(5, in.readCompactInt());
        assertEquals(-1, in.readCompactInt());
        assertEquals(200, in.readCompactInt());
        assertEquals(257, in.readCompactInt());
        assertEquals(0x1234, in.readShort());
        assertEquals(0x12345678, in.readInt());
        assertEquals("ab", in.readLengthPrefixedString());
        assertEquals(255, in.readUnsignedByte());
    }
}
