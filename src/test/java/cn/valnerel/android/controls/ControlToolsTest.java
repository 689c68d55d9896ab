package cn.valnerel.android.controls;

import static org.junit.Assert.*;

import org.junit.Test;

public class ControlToolsTest extends TestBase {

	@Test
	public void SaveReadDelFile() {
		ControlTools.SaveFile(context, "a.bin", new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, ControlTools.ReadFile(context, "a.bin"));
		assertTrue(ControlTools.DelFile(context, "a.bin"));
		assertNull(ControlTools.ReadFile(context, "a.bin"));
		assertFalse(ControlTools.DelFile(context, "a.bin"));
	}
}
