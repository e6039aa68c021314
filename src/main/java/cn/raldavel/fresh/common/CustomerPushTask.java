/*
 * Runs push-agent tag and alias calls on a background thread through AsyncTask and handles the
 * outcome back on the main thread. Each background method catches any exception and returns a
 * fallback value (an empty list, false or "Fail") instead of crashing. Most outcomes are only
 * printed to standard output, but the alias task also writes its success into the shared static
 * ValueConst.hasAlias flag, which other code can then read.
 */
package cn.raldavel.fresh.common;

import android.os.AsyncTask;

import cn.raldavel.fresh.utils.ValueConst;

import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.List;

public class CustomerPushTask {
	public static class ListTagTask extends AsyncTask<Void, Void, List<String>> {
		PushAgent mPushAgent;

		public ListTagTask(PushAgent pushAgent) {
			mPushAgent = pushAgent;
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			// Starting from an empty list means a thrown exception still returns a non-null, empty
			// list. The result of list() itself is not checked here, which is why onPostExecute
			// tests for null.
			List<String> tags = new ArrayList<String>();
			try {
				tags = mPushAgent.getTagManager().list();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tags;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			if (null != result && result.size() > 0) {
				System.out.println("tag已经有" + result.size() + "个");
			} else {
				System.out.println("没有tag ");
			}

		}
	}

	public static class AliasTask extends AsyncTask<Void, Void, Boolean> {

		private String alias;
		private String aliasType;
		private PushAgent mPushAgent;
		private boolean toAddAlias;

		public AliasTask(PushAgent pushAgent, boolean toAddAlias,
				String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
			mPushAgent = pushAgent;
			this.toAddAlias = toAddAlias;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// If the call throws, false is returned, and onPostExecute then leaves
			// ValueConst.hasAlias unchanged.
			boolean result = false;
			try {
				if (toAddAlias) {
					result = mPushAgent.addAlias(alias, aliasType);
					System.out.println("alias" + alias + ",aliasType:"
							+ aliasType + ",添加alias结果：" + result);
				} else {
					result = mPushAgent.removeAlias(alias, aliasType);
					System.out.println("alias" + alias + ",aliasType:"
							+ aliasType + ",删除alias结果：" + result);
				}

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("toAddAlias:" + toAddAlias + "失败");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful call changes the shared flag: a successful add sets it to true and
			// a successful remove sets it to false. A failed add or remove keeps the previous
			// value.
			if (toAddAlias) {
				if (result) {
					ValueConst.hasAlias = result;
				}
			} else {
				if (result) {
					ValueConst.hasAlias = !result;
				}
			}
		}
	}

	public static class AddTagTask extends AsyncTask<Void, Void, String> {
		String tagString;
		String[] tags;
		PushAgent mPushAgent;

		public AddTagTask(PushAgent pushAgent, String tag) {
			tagString = tag;
			// A tag string such as "a,b" becomes ["a","b"]. A null tag throws here in the
			// constructor, on the caller's thread, before the task ever runs.
			tags = tagString.split(",");
			mPushAgent = pushAgent;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			try {
				// The tag manager is reset before the add, so the add starts from the reset state
				// rather than from the tags already present.
				mPushAgent.getTagManager().reset();
				TagManager.Result tagResult = mPushAgent.getTagManager()
						.add(tags);
				result = tagResult.toString();
			} catch (Exception e) {
				e.printStackTrace();
				// "Fail" guarantees that onPostExecute receives a printable string even when reset
				// or add throws.
				result = "Fail";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result.toString());
		}
	}

}
