/*
 * Reads and writes string key/value rows in the table that the React Native community AsyncStorage
 * library keeps in its SQLite database, so native code can share values with the JavaScript side.
 * One shared instance is created through `getInstance`, and it holds the library's database
 * supplier. Each read runs a query on `catalystLocalStorage` and closes its cursor. Each write
 * runs inside its own transaction.
 */
package com.rallevo.callyzerpro.Storage

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier
import org.json.JSONObject
import java.util.Arrays

class AsyncStorageHelper(context: Context) {
  /**
   * Set once in `init` from the library's singleton supplier; `get()` is called again for each
   * operation.
   */
  private val asyncDbHelper: ReactDatabaseSupplier
  private val asyncTable = "catalystLocalStorage"

  /*
    * The method returns value for one key
    */
  fun getSingleValue(key: String): String? {
    return try {
      val cursor: Cursor = asyncDbHelper.get().query(
        asyncTable,
        arrayOf("key", "value"),
        "key IN (?)",
        arrayOf(key),
        null,
        null,
        null
      )

      // A missing key gives an empty string, while any exception gives null, so callers can tell
      // "absent" apart from "failed".
      var value = ""
      if (cursor.count > 0 && cursor.moveToFirst()) {
        value = cursor.getString(cursor.getColumnIndex("value"))
      }
      cursor.close()
      value
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /*
    * The method returns the values of multiple keys as a key/value object
     */
  fun getMultipleValue(keyArr: Array<String>): JSONObject? {
    return try {
      // There is one `?` placeholder for each key. If a key is not stored, it is simply left out
      // of the returned object.
      val cursor: Cursor = asyncDbHelper.get().query(
        asyncTable,
        arrayOf("key", "value"),
        buildKeySelection(keyArr.size),
        keyArr,
        null,
        null,
        null
      )

      val data = JSONObject()
      if (cursor.count > 0 && cursor.moveToFirst()){
        do {
          // `JSONObject.put` with a key that repeats overwrites it, so the last row for that key
          // wins.
          data.put(
            cursor.getString(cursor.getColumnIndex("key")),
            cursor.getString(cursor.getColumnIndex("value"))
          )
        } while (cursor.moveToNext())
      }
      cursor.close()
      data
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /*
    *The method set values to key and value pair
     */
  fun setAsyncValue(key: String, value: String) {
    try {
      // There is no column list, so the two bound values fill the table's columns in order. A row
      // whose key clashes with a unique constraint is replaced rather than duplicated.
      val sql = "INSERT OR REPLACE INTO $asyncTable VALUES (?,?)"
      val statement = asyncDbHelper.get().compileStatement(sql)
      try {
        // The statement runs inside a transaction. Without `setTransactionSuccessful`,
        // `endTransaction` in the finally block rolls the insert back.
        asyncDbHelper.get().beginTransaction()
        statement.clearBindings()
        statement.bindString(1, key)
        statement.bindString(2, value)
        statement.execute()
        asyncDbHelper.get().setTransactionSuccessful()
      } catch (e: Exception) {
        Log.d("asyncStorageHelper", "exception$e")
        e.printStackTrace()
      } finally {
        // Wrapped in its own try block, so a failure here still lets the statement close.
        try {
          asyncDbHelper.get().endTransaction()
        } catch (e: Exception) {
          e.printStackTrace()
        }
        statement.close()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /*
    *build the selection part of your query
     */
  private fun buildKeySelection(selectionCount: Int): String {
    // With a count of 3, the list becomes three "?" strings, and the result is "key IN (?, ?, ?)".
    val list = arrayOfNulls<String>(selectionCount)
    Arrays.fill(list, "?")
    Log.d("TAG", "buildKeySelection: "+selectionCount)
    return "key IN (" + TextUtils.join(", ", list) + ")"
  }

  companion object {
    private var asyncStorageHelper: AsyncStorageHelper? = null

    /**
     * Synchronized so that threads racing on the first call build only one instance. The context
     * from that first call is the one used, and later contexts are ignored.
     */
    @Synchronized
    fun getInstance(context: Context): AsyncStorageHelper {
      if (asyncStorageHelper == null) {
        asyncStorageHelper = AsyncStorageHelper(context)
      }
      return asyncStorageHelper!!
    }
  }

  init {
    asyncDbHelper = ReactDatabaseSupplier.getInstance(context)
  }
}
