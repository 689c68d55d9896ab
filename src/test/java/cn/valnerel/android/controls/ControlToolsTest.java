package cn.valnerel.android.controls;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlToolsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void SaveReadDelFile() {
		ControlTools.SaveFile(context, "a.bin", new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, ControlTools.ReadFile(context, "a.bin"));
		assertTrue(ControlTools.DelFile(context, "a.bin"));
		assertNull(ControlTools.ReadFile(context, "a.bin"));
		assertFalse(ControlTools.DelFile(context, "a.bin"));
	}
}
