/*
 * Reads and writes saved favorites through the favorite DAO. Blocking queries and writes run on
 * the DiskExecutor, and callers get LiveData back for reads. getFavoritesGrouped builds a flat
 * display list: for busway, train, taxi and angkot, in that order, it adds a header item and then
 * one content item per saved row, skipping any type with no rows. Lookups by id, or by type and
 * name, return the DAO's LiveData directly.
 */
package net.pelnonor.komutta2.main.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.list.FavoriteItem;
import net.pelnonor.komutta.list.FavoriteItem.RouteItemType;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;
import net.pelnonor.komutta2.main.db.model.Favorite2;

public class FavoriteRepository {

	private final AppDatabase database;
	private DiskExecutor executor;

	public FavoriteRepository(AppDatabase database, DiskExecutor executor) {
		this.database = database;
		this.executor = executor;
	}

	/**
	 * The header item has only a name and the HEADER type. Content items copy only the row's id
	 * and name; param is not carried over.
	 */
	private void addSection(List<FavoriteItem> list, String header,
			List<Favorite2> buswayList) {
		FavoriteItem headerItem = new FavoriteItem();
		headerItem.setName(header);
		headerItem.setType(RouteItemType.HEADER);
		list.add(headerItem);
		for (Favorite2 row : buswayList) {
			FavoriteItem item = new FavoriteItem();
			item.setId(row.getId());
			item.setName(row.getName());
			item.setType(RouteItemType.CONTENT);
			list.add(item);
		}
	}

	public LiveData<Favorite2> getFavoriteById(Integer id) {
		return database.getFavoriteDao().getById(id);
	}

	/**
	 * Each call returns a new MutableLiveData that stays empty until the background task posts its
	 * value. postValue is used because the task runs on an executor thread. Example: 2 busway, 0
	 * train, 1 taxi and 0 angkot rows give 5 items: busway header, 2 items, taxi header, 1 item.
	 */
	public MutableLiveData<List<FavoriteItem>> getFavoritesGrouped(final Context context) {
		final MutableLiveData<List<FavoriteItem>> result = new MutableLiveData<>();
		Runnable workFunction = new Runnable() {
			@Override
			public void run() {
				List<FavoriteItem> favoriteItems = new ArrayList<FavoriteItem>();
				List<Favorite2> buswayList;

				buswayList = database.getFavoriteDao().getAllByType(
						FavType.BUSWAY.getValue());
				if (buswayList.size() > 0)
					addSection(favoriteItems,
							context.getString(R.string.busway), buswayList);

				List<Favorite2> trainList = database.getFavoriteDao()
						.getAllByType(FavType.TRAIN.getValue());
				if (trainList.size() > 0)
					addSection(favoriteItems, context.getString(R.string.train),
							trainList);

				List<Favorite2> taxiList = database.getFavoriteDao()
						.getAllByType(FavType.TAXI.getValue());
				if (taxiList.size() > 0)
					addSection(favoriteItems, context.getString(R.string.taxi),
							taxiList);

				List<Favorite2> angkotList = database.getFavoriteDao()
						.getAllByType(FavType.ANGKOT.getValue());
				// Angkot favorites are listed under the R.string.bus header.
				if (angkotList.size() > 0)
					addSection(favoriteItems, context.getString(R.string.bus),
							angkotList);

				result.postValue(favoriteItems);
			}
		};
		executor.execute(workFunction);
		return result;
	}

	/**
	 * Fire-and-forget: the caller gets no signal when the delete has finished.
	 */
	public void clearFavorites(){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				database.getFavoriteDao().deleteAll();
			}
		});
	}

	public void deleteFavorite(final FavType type, final String name) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				database.getFavoriteDao().deleteByTypeAndName(type.getValue(),
						name);
			}
		});
	}

	public void insertFavorite(final FavType type, final String name,
			final String param) {
		// The entity is built on the caller's thread, and only the DAO insert runs on the
		// executor.
		final Favorite2 favorite = new Favorite2();
		favorite.setName(name);
		favorite.setType(type.getValue());
		favorite.setParam(param);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				database.getFavoriteDao().insert(favorite);
			}
		});
	}

	public LiveData<Favorite2> findFavorite(FavType type, String name) {
		return database.getFavoriteDao().getByTypeAndName(type.getValue(), name);
	}
}
