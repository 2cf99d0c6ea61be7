[
 {
  "advTitle": "Flat to let",
  "advDesc": "Two bedrooms near the city centre, available now.",
  "advImage": "http://www.ads-host.example/images/green.png",
  "advPostedDate": "2026-12-01"
 },
 {
  "advTitle": "House for sale",
  "advDesc": "Four bedrooms with a large garden.",
  "advImage": "http://www.ads-host.example/images/teal.png",
  "advPostedDate": "2026-12-02"
 }
]
