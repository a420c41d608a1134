/*
 * Builds the list of contacts that have at least one phone number, in two provider queries. The
 * first query reads each contact's id, name and sort key in sort-key order, deriving the pinyin
 * from the sort key. The second reads every phone row and groups the numbers by contact id. The
 * final pass attaches each contact's numbers and drops contacts without any.
 */
package com.norvarel.qu.open.contactpost;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil {

    /**
     * 通过ContentResolver读取通信录 此为一古老但可用的方法 需要读取contacts权限 需要捕获异常
     */
    public static List<ContactModel> readContact(Context context) {
        Cursor phoneCursor = null, nameCursor = null;
        // Converts each contact's sort key into the pinyin that ContactModel uses for its index
        // letter.
        PinyinUtils pinUtils = PinyinUtils.getInstance(context);
        List<ContactModel> contacts = new ArrayList<ContactModel>();
        // 获取手机联系人
        ContentResolver resolver = context.getContentResolver();
        // 获取联系人
        String fields[] = new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.SORT_KEY_PRIMARY};
        try {
            // Sorted by the provider's sort key. A null cursor gives an empty list, as does a
            // refused permission.
            nameCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, fields, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
            if (nameCursor == null) {
                return contacts;
            }
            while (nameCursor.moveToNext()) {
                int contactId = nameCursor.getInt(nameCursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String sortKey = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
                ContactModel contactModel = new ContactModel();
                contactModel.setId(contactId);
                contactModel.setName(name);
                contactModel.setPinyin(String.valueOf(pinUtils.getPinyin(sortKey)));
                contacts.add(contactModel);
            }
            nameCursor.close();
            // 获取contact-phonenumber的联系人电话 直接取出全部电话
            SparseArray<ArrayList<String>> phonesArray = null;
            // Queries all phone rows with every column (null projection), ordered by contact id. A
            // null cursor leaves the map empty, so every contact is removed in the final pass.
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            phonesArray = new SparseArray<ArrayList<String>>();
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    int phoneFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneContactIdColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    String phoneNumer = phoneCursor.getString(phoneFieldColumnIndex);
                    int contectId = phoneCursor.getInt(phoneContactIdColumnIndex);
                    // Collects numbers per contact id, so a contact with two phone rows ends up
                    // with a two-item list. Duplicate numbers are kept as they are.
                    ArrayList<String> phoneNumbers = phonesArray.get(contectId);
                    if (phoneNumbers == null) {
                        phoneNumbers = new ArrayList<String>();
                        phonesArray.put(contectId, phoneNumbers);
                    }
                    phoneNumbers.add(phoneNumer);
                }
                phoneCursor.close();
            }
            // 没有电话号码的联系人被移除
            int i = contacts.size() - 1;
            while (i >= 0) {
                ContactModel contactModel = contacts.get(i);
                ArrayList<String> phoneNumbers = phonesArray.get(contactModel.getId());
                if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                    contactModel.setPhoneNumbers(phoneNumbers);
                } else {
                    contacts.remove(i);
                }
                i--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            if (nameCursor != null) {
                nameCursor.close();
            }
        }
        return contacts;
    }
}
