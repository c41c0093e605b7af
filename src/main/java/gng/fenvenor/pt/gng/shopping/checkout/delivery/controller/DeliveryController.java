package gng.fenvenor.pt.gng.shopping.checkout.delivery.controller;

import android.app.Activity;

import gng.fenvenor.pt.gng.database.Address;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.shopping.ShoppingWebService;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.LinkedList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class DeliveryController {

    /**
     * The list and primary flag are static, so every controller instance reads and changes the
     * same addresses for the life of the process.
     */
    private static LinkedList<Address> addresses = new LinkedList<>();
    /**
     * True only while the head of the list is the primary address; setPrimaryAddress and
     * deleteAddress keep it in step.
     */
    private static boolean isPrimaryAddressAvailable;

    static{
        // Example addresses
        addresses.add(new Address(0,"Ana","Silva","Rua Exemplo 10, 1º A","Porto","Porto","4000-000","Portugal", "900 000 000","ana.silva@mail.example",true));
        // The first entry is the primary one, matching the rule that the primary address sits at
        // the head.
        addresses.add(new Address(1,"Pedro","Silva","Rua Exemplo 10, 1º A","Porto","Porto","4000-000","Portugal", "900 000 000","pedro.silva@mail.example",false));
        addresses.add(new Address(2,"Rui","Costa","Avenida Exemplo 20, 2º B","Lisboa","Lisboa","1000-000","Portugal", "900 000 000","rui.costa@mail.example",false));

        isPrimaryAddressAvailable = true;
    }

    private Activity mActivity;
    private DeliveryControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    public DeliveryController(Activity activity, ActivityInterface activityInterface, DeliveryControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activityInterface;
    }

    public void getStoresByBrand(String brandId, String fields) {
        mCallback.showLoading();
        LoginResponseModel login = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        String accessToken = login != null ? login.getAccess_token() : null;
        ShoppingWebService webService =
                (ShoppingWebService) mActivityCallback.getService().getService();
        webService.getStoresByBrandId(accessToken, "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage(),
                brandId, fields).enqueue(new GNGCallback<BaseModel<List<Store>>>() {
            @Override
            public void onSuccess(BaseModel<List<Store>> response) {
                // The response can arrive after the screen is gone, so the result is dropped when
                // the activity is finishing.
                if (mActivity == null || mActivity.isFinishing() || mCallback == null)
                    return;
                mCallback.setStoresInformation(response.getData());
                mCallback.showData();
            }

            @Override
            public void onFailure(GNGResponseError error) {
                // Unlike onSuccess, this path has no activity check and calls the callback
                // directly.
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * Function that returns all the addresses currently stored
     * @return Address[] The addresses stored/available
     */
    public Address[] getAddresses() {
        // Sizing the array to the list size lets toArray fill it in place, in list order with the
        // primary first.
        return addresses.toArray(new Address[getAddressesCount()]);
    }

    /**
     * Function that returns a specific address indexed by an unique ID
     * @param id A unique ID that defines the address
     * @return The address that matches the ID
     */
    public Address getAddress(int id) {
        // Linear scan by id; returns null when no address has that id.
        for (int count = 0; count < addresses.size(); ++count) {
            Address address = addresses.get(count);
            if (address.getId() == id)
                return address;
        }
        return null;
    }

    /**
     * Function that returns the total amount of addresses
     * @return Total number of addresses
     */
    public int getAddressesCount() {
        return addresses.size();
    }

    /**
     * Function that inserts the address to the list with a new ID. If an address with the same ID
     * already exists, only its primary state is updated.
     * @param address The address to insert
     */
    public void putAddress(Address address) {
        // Starts at -1 so that an empty list gives the new address id 0.
        int biggestID = -1;

        //Verify if the address is already in the list
        for (int _index = 0; _index < addresses.size(); ++_index) {
            Address _address = addresses.get(_index);

            int addressID = _address.getId();
            //If it exists, only update its primary state
            if (addressID == address.getId()) {
                // A matching id means the address is already stored; only its primary position is
                // updated and its id is kept.
                setPrimaryAddress(address);
                return;
            }

            if (addressID > biggestID) {
                biggestID = addressID;
            }
        }

        // New ids are one above the largest seen, e.g. ids 0, 1 and 2 give 3; gaps left by
        // deletions are not reused.
        address.setId(++biggestID);

        addresses.add(address);
        if (address.isPrimary()) {
            setPrimaryAddress(address);
        }

    }

    /**
     * If the address is primary, put it in the head of the linked list
     * @param address The address that may be primary or not
     */
    private void setPrimaryAddress(Address address) {
        //If the address is primary, put it in the head of the linked list
        if (address.isPrimary()){
            // Clear the flag on the old head before moving the new primary in front, so only one
            // address is marked primary.
            if (isPrimaryAddressAvailable && getPrimaryAddress() != address) {
                getPrimaryAddress().setIsPrimary(false);//update the older Primary
            }
            // Removing first keeps the address from appearing twice when it is already in the
            // list.
            addresses.remove(address);
            addresses.addFirst(address);
            isPrimaryAddressAvailable = true;

        // if the previous one was primary, now it is not
        } else if(getPrimaryAddress() == address){
            isPrimaryAddressAvailable = false;
        }
    }

    /**
     * Function that removes a certain address
     * @param address The address to remove
     */
    public void deleteAddress(Address address) {
        // Deleting the primary, or deleting while the list lookup gives no head, drops the primary
        // flag before the removal.
        if (isPrimaryAddressAvailable && (address.isPrimary() || getPrimaryAddress() == null))
            isPrimaryAddressAvailable = false;
        addresses.remove(address);
    }

    /**
     * Function that returns the primary address
     * @return The primary address
     */
    public Address getPrimaryAddress() {
        // getFirst throws NoSuchElementException when the list is empty, which can happen after
        // every address is deleted.
        return addresses.getFirst();
    }

    public boolean hasPrimaryAddress() { return isPrimaryAddressAvailable; }

}
