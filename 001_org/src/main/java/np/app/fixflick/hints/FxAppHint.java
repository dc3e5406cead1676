package np.app.fixflick.hints;

import java.util.HashMap;

import javafx.scene.Node;

import np.app.fixflick.FxApp;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.db.options.MiscDataStore;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.popover.HintPopOver;
import org.op.tools.fx.controls.popover.HintedControl;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.misc.StringTools;

/**
 * Base for the app's tutorial hints. The static hints array fixes both the order hints appear in
 * and which hint each one waits on.
 */
public abstract class FxAppHint extends HintedControl
{
	
	/* (non-Javadoc)
	 * @see org.op.tools.fx.controls.popover.HintedControl#getDependsOnHint()
	 */
	@Override
	public final int getDependsOnHint()
	{
		// A hint depends on the entry just before its own class in hints, so the first entry and
		// any unlisted class return -1.
		FxAppHint prev = null;
		
		for (FxAppHint hint : hints)
		{
			// Matching is by class name, not instance, so the null-argument prototypes in hints
			// stand for the live hints built later.
			if (hint.getClass().getName().equals(this.getClass().getName()))
			{
				if (prev!=null)
					return prev.getHintId();
				else
					return -1;
			}
			prev = hint;
		}
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see org.op.tools.fx.controls.popover.HintedControl#getHintId()
	 */
	@Override
	public int getHintId()
	{
		// Stays 0 if the version string has no digits or overflows int, so ids then rest on the
		// class-name hash alone.
		int versionID = 0;
		
		try
		{
			String num = StringTools.keepNumbers(FxApp.getApp().getAppDesc().appVersion);
			versionID = Integer.parseInt(num);
		}
		catch (Exception e) {}
		
		// Adding the version gives new ids on each release, so hints show again after an update.
		// Example: version "1.2.3" gives 123, plus hash/10.
		return  versionID + Math.abs(Math.abs(this.getClass().getName().hashCode())/10);
	}
	
	/**
	 * Reset all the hints and thus show them again. 
	 */
	public static void resetHints()
	{
		try
		{
			// Option 46 is set before the per-hint flags are cleared. Any failure is only logged,
			// which can leave some hints still marked as shown.
			AppOptionsStore.getInstance().setOption(AppOptionsStore.OPT_SHOWNOHINTS, "x");
			for (FxAppHint hint : hints)
				MiscDataStore.getInstance().setOption(hint.getHintId(), false);
		}
		catch (Exception e)
		{
			JavaApplication.log(e);
		}
	}
	
	/**
	 * The hints made for the live controls, by class name: a hint made later, for a new control,
	 * replaces the one before.
	 */
	private static final HashMap<String, FxAppHint> created = new HashMap<>();
	private static boolean showing = false;

	/**
	 * Hands in the hints of the controls just made; showNextHint shows them in the order of hints.
	 */
	public static void create(FxAppHint... controlHints)
	{
		for (FxAppHint hint : controlHints)
			created.put(hint.getClass().getName(), hint);
	}

	/**
	 * Shows the first hint of hints that was not shown yet, once the hint it depends on was shown
	 * and its node is on screen. None shows while another one shows, or once a hint was cancelled
	 * in this version (option 46).
	 */
	public static void showNextHint()
	{
		if (showing || String.valueOf(AppOptionsStore.getInstance().getOption(AppOptionsStore.OPT_SHOWNOHINTS)).equals(FxApp.getApp().getAppDesc().appVersion))
			return;
		for (FxAppHint next : hints)
		{
			final int id = next.getHintId();
			if (MiscDataStore.getInstance().getOptionBool(id))
				continue;
			final FxAppHint hint = created.get(next.getClass().getName());
			final int dependsOn = next.getDependsOnHint();
			if (hint == null || dependsOn != -1 && !MiscDataStore.getInstance().getOptionBool(dependsOn) || !isOnScreen(hint.getHintedNode()))
				return;
			FxRootControl<HintPopOver> root = FxTools.load(HintPopOver.FXML);
			root.controller.setHintControl(hint);
			showing = new PopOverCreator().createPopOver(hint.getHintedNode(), (Node) root.root, root.controller, () ->
			{
				MiscDataStore.getInstance().setOption(id, true);
				showing = false;
			}, null, false);
			hint.setShown(showing);
			return;
		}
	}

	private static boolean isOnScreen(Node node)
	{
		for (Node parent = node; parent != null; parent = parent.getParent())
			if (!parent.isVisible())
				return false;
		return node != null && node.getScene() != null;
	}

	/**
	 * Order matters: getDependsOnHint chains each hint to the entry before it, so reordering or
	 * inserting changes which hint waits on which.
	 */
	private static FxAppHint[] hints =
			new FxAppHint[] 
					{
						new HintDragHere(null),
						new HintWidgetBasicFilters(null, null),
						new HintWidgetBasicOutput(null, null),
						new HintTabBasic(null),
						new HintTabAdvanced(null),
						new HintButtonStart(null),
						new HintButtonMerge(null),
						new HintFiltersPaneAdvanced(null),
						new HintPreview(null),
						new HintPresets(null),
						new HintCutSect(null),
						new HintCutSectStartEnd(null),
						new HintCutSectMerge(null),
						new HintAppSettings(null),
						new HintAppMail(null),
						new HintAppRating(null)
					};
	
}
